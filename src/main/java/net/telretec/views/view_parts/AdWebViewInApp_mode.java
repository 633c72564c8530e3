package net.telretec.views.view_parts;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import net.telretec.util.InfoUtil;

/**
 * Wraps one WebView for showing an ad page. Only the one-argument constructor creates and
 * configures it. With the attribute constructors webView stays null, so setUrl does nothing.
 */
public class AdWebViewInApp_mode extends RelativeLayout {
    private static final String NATIVE_APP_URL = "NativeAppURL";
    private static final String WEB_APP_URL = "WebAppURL";
    private static final String WEB_PAGE_URL = "WebPageURL";
    /**
     * Set by onReceivedError and cleared when a page that is not a store or APK link starts
     * loading.
     */
    boolean hasError;
    private LoadListener mLoadListener;

    private Context mContext;
    private WebView webView;

    private boolean isLoadSuccess = false;

    /** JS BRIDGE */
    final class IJavascriptHandler {
        @JavascriptInterface public void postMessage(String message) {
        }
    }

    protected class MyWebClient extends WebViewClient {
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.e("AdWebViewInApp_mode", "PAGE Finished: *** " + url);
        }

        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.e("AdWebViewInApp_mode", "URLS: *** " + url);
            String str = "market://details";
            // Store and APK links are stopped before they render. super is skipped and hasError is
            // left unchanged.
            if (url.startsWith(str) || url.endsWith(".apk")) {
                webView.stopLoading();
                isLoadSuccess = true;
            } else {
                super.onPageStarted(view, url, favicon);
                hasError = false;
            }
        }

        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            hasError = true;
            // Any load error makes the view fully transparent. Nothing in this class sets alpha
            // back.
            view.setAlpha(0.0f);
            Log.e("AdWebViewInApp_mode", "PAGE Error: *** " + errorCode + "***" + description);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler sslErrorHandler, SslError sslError) {
            // Any certificate error aborts that load.
            sslErrorHandler.cancel();
        }

        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every navigation stays in this view, and the listener hears about each URL,
            // including redirects.
            view.loadUrl(url);

            if (mLoadListener != null) {
                mLoadListener.onUrlLoad(url);
            }

            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    public AdWebViewInApp_mode(Context context) {
        super(context);
        // The container is fixed at 1000x1000 px. setUrl later stretches the inner WebView to
        // match it.
        setLayoutParams(new RelativeLayout.LayoutParams(1000,1000));
        if (webView == null) {
            webView = new WebView(context);
        }
        mContext = context;
        initWebView();
        addView(webView);
    }

    public AdWebViewInApp_mode(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdWebViewInApp_mode(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public AdWebViewInApp_mode(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private void initWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        webView.getSettings().setSupportMultipleWindows(false);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setBuiltInZoomControls(true);

        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        // Returning true after cancel() suppresses every JS alert, confirm and prompt. The page
        // sees them as dismissed.
        webView.setWebChromeClient(new WebChromeClient() {
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                result.cancel();
                return true;
            }

            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                result.cancel();
                return true;
            }

            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                result.cancel();
                return true;
            }

            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });
        webView.setWebViewClient(new MyWebClient());
        // The bridge is exposed under the name "WANTAndroidApp". postMessage ignores its argument.
        webView.addJavascriptInterface(new IJavascriptHandler(), "WANTAndroidApp");
    }

    public void addLoadListener(LoadListener loadListener) {
        mLoadListener = loadListener;
    }

    /**
     * Stops and blanks the page before destroy(). Exceptions are swallowed. Afterwards webView is
     * null and setUrl does nothing.
     */
    public void destroyInstance() {
        try {
            removeAllViews();
            webView.stopLoading();
            webView.clearHistory();
            webView.clearCache(true);
            webView.loadUrl("about:blank");
            webView.onPause();
            webView.removeAllViews();
            webView.destroyDrawingCache();
            webView.destroy();
            webView = null;
        } catch (Exception e) {
        }
    }

    public boolean isLoadSuccess() {
        return isLoadSuccess;
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
    }


    /**
     * The device-ID lookups run on the io scheduler and loadUrl runs on the main thread. For
     * example, "...?a=[ACM_AID]" is loaded with the Android ID in place of the token. If a lookup
     * throws, or returns null (String.replace then throws), the stream ends in the empty onError
     * and nothing loads.
     */
    public void setUrl(final String url) {

        if (webView != null) {
            webView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
            Observable.create(new ObservableOnSubscribe<String>() {
                @Override
                public void subscribe(ObservableEmitter<String> e) throws Exception {
                    e.onNext(url
                            .replace("[ACM_IMEI]",InfoUtil.getIMEI(mContext))
                            .replace("[ACM_AID]",InfoUtil.getAndroidId(mContext))
                            .replace("[ACM_GAID]",InfoUtil.getGoogleADId(mContext)));
                    e.onComplete();
                }
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<String>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(String value) {
                            if (webView != null) {
                                webView.loadUrl(value);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }

    public interface LoadListener {
        void onUrlLoad(String url);
    }

    public interface ShouldShareUrlListener {
        void shouldShare(String str, String str2, String str3);
    }
}
