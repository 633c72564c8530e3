package com.duapps.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Locale;

/**
 * 对WebView中的网页事件进行自定义处理的类
 */
public final class BannerWebViewClient extends WebViewClient {

    Context context;
    BannerListener listener;
    private AdData adInfo;
    private WebView webView;

    public BannerWebViewClient(Context context, WebView webView, AdData adData, BannerListener listener, AdEventListener callback) {
        this.callback = callback;
        this.context = context;
        this.listener = listener;
        adInfo = adData;
        this.webView = webView;
        pageStarted = false;
        finishUrl = "";
        // 打底页面的点击事件处理
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // A non-empty clickUrl marks the fallback page. The tap is always consumed
                        // but acted on only if more than 500 ms have passed since the last handled
                        // one, so a second tap 300 ms after a handled tap is swallowed with no
                        // effect.
                        String url = adInfo.clickUrl;
                        if (!TextUtils.isEmpty(url)) {
                            new StringBuilder("banner_currentTime:").append(System.currentTimeMillis()).append(",mPreClickTime:").append(lastClickTime);
                            boolean shouldHandle = System.currentTimeMillis() - lastClickTime > 500;
                            new StringBuilder("banner_isStartBrower:").append(shouldHandle);
                            if (System.currentTimeMillis() - lastClickTime > 500) {
                                Ads.reportTctcUrl(BannerWebViewClient.this.context, adData);
                                if (BannerWebViewClient.this.listener != null) {
                                    BannerWebViewClient.this.listener.onClick();
                                }
                                Uri uri = Uri.parse(url);
                                String prot = uri.getScheme();
                                String domainAddr = uri.getHost();
                                String uriStr = uri.toString().toLowerCase(Locale.ROOT);
                                // Store links open directly. The startsWith checks catch
                                // scheme-less strings such as play.google.com/store/..., which
                                // parse with no host.
                                if ("play.google.com".equalsIgnoreCase(domainAddr)
                                        || "market.android.com".equalsIgnoreCase(domainAddr)
                                        || "market".equalsIgnoreCase(prot)
                                        || uriStr.startsWith("play.google.com")
                                        || uriStr.startsWith("market.android.com/")) {
                                    IntentUtils.openUri(BannerWebViewClient.this.context, uri);
                                } else if ("http".equalsIgnoreCase(prot)
                                        || "https".equalsIgnoreCase(prot)) {
                                    // Web links and other non-empty schemes open only if some app
                                    // resolves them; a URI with no scheme is not opened at all.
                                    IntentUtils.openUriIfResolvable(BannerWebViewClient.this.context, uri);
                                } else if (!TextUtils.isEmpty(prot)) {
                                    // 私有协议处理
                                    IntentUtils.openUriIfResolvable(BannerWebViewClient.this.context, uri);
                                }
                                // Stamped only after a handled tap, which starts the next 500 ms
                                // window.
                                lastClickTime = System.currentTimeMillis();
                            }
                            return true;
                        } else {
                            //在非打底页面时，点击之后调用接口返回广告有效点击
                            if (adInfo != null && TextUtils.isEmpty(adInfo.clickUrl) && adInfo.id != lastSeenId) {
                                // Reported only when the id differs from lastSeenId, so repeated
                                // taps on the same ad count once. Returning false lets the WebView
                                // process the touch itself.
                                Ads.reportTctcUrl(BannerWebViewClient.this.context, adData);
                                lastSeenId = adInfo.id;
                            }
                            lastClickTime = System.currentTimeMillis();
                            return false;
                        }
                    default:
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Field initializers run before the constructor body wherever they appear in the class, so the
     * constructor already sees these defaults.
     */
    private long lastClickTime = 0;

    private AdEventListener callback;
    private boolean pageStarted = false;
    private String finishUrl = "";
    /**
     * Id of the last ad reported. Both the touch listener and onPageStarted use it, so neither
     * path reports an ad the other has just reported.
     */
    private long lastSeenId = 0;

    @Override
    public void onPageFinished(WebView view, String url) {
        new StringBuilder("banner_finish_url:").append(url).append(",view:").append(view.getUrl());
        finishUrl = url;
        if (!WebAdView.isVisibleFlag) {
            WebAdView.isHiddenFlag = true;
        }
        AdConfig2.isEnabled(context);
        super.onPageFinished(view, url);
        if (listener != null && adInfo != null && finishUrl.equals("http://duapps/") && webView != null) {
            listener.onPageReady(webView);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        new StringBuilder("banner_onPageStarted:").append(url).append("finish_url:").append(finishUrl).append(",view:").append(webView.getUrl());
        if (!pageStarted && !TextUtils.isEmpty(finishUrl) && !"http://duapps/".equals(finishUrl)) {
            pageStarted = true;
            // 确认打底页面被展示时上报信息
            if (lastSeenId != adInfo.id) {
                Ads.reportTctcUrl(context, adInfo);
                lastSeenId = adInfo.id;
            }
        }
    }

    @Override
    public void onReceivedError(WebView wView, int errorCode, String description, String failingUrl) {
        super.onReceivedError(wView, errorCode, description, failingUrl);
        // Checks the WebView's current URL, not failingUrl, so any failure while the base page is
        // shown gets forwarded.
        if ("http://duapps/".equals(wView.getUrl())) {
            if (listener != null) {
                listener.onError(errorCode, description);
            }
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        if ("http://duapps/".equals(view.getUrl())) {
            // The code and description getters of WebResourceError need API 23, hence the version
            // guard.
            if (listener != null && 23 <= Build.VERSION.SDK_INT) {
                listener.onError(error.getErrorCode(), error.getDescription().toString());
            }
        }
    }

    @Override
    public void onScaleChanged(WebView view, float oldScale, float newScale) {
        super.onScaleChanged(view, oldScale, newScale);
        // Only jumps larger than 7 are undone. For example, old 1.0 and new 9.0 give
        // setInitialScale((int)(1.0 / 9.0 * 100)) = 11.
        if (newScale - oldScale > 7.0f) {
            //异常情况，恢复之前的scale
            view.setInitialScale((int) (oldScale / newScale * 100));
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // 在WebView中设置url进行加载时，对Google Play的URL特殊处理
        String sSchemeForGooglePlay = "market";
        String sGooglePlayDomainAddr = "play.google.com";
        String sAndroidMarketHostByGoogle = "market.android.com";
        Uri uri = Uri.parse(url);
        if (uri != null) {
            String prot = uri.getScheme();
            String domainAddr = uri.getHost();
            String uriStr = uri.toString().toLowerCase(Locale.ROOT);
            // Store URLs are sent out of the WebView only when the ad has no clickUrl. Every other
            // case goes to loadUrl and returns false.
            if (adInfo != null && TextUtils.isEmpty(adInfo.clickUrl)) {
                if (sGooglePlayDomainAddr.equalsIgnoreCase(domainAddr)
                        || sAndroidMarketHostByGoogle.equalsIgnoreCase(domainAddr)
                        || sSchemeForGooglePlay.equalsIgnoreCase(prot)
                        || uriStr.startsWith(sGooglePlayDomainAddr)
                        || uriStr.startsWith(sAndroidMarketHostByGoogle + '/')) {
                    IntentUtils.openUri(context, uri);
                    return true;
                }
            }
        }
        view.loadUrl(url);
        return false;
    }
}
