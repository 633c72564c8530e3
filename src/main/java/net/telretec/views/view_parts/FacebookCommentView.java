/*
 * Shows a hosted comments page for one app id inside a WebView and keeps the user on that page.
 * Nothing loads until initViews runs, which the (Context, String) constructor and setAppId
 * trigger; the other two constructors only create the WebView. initViews enables cookies and
 * JavaScript and installs a client. That client reloads each followed link with a custom
 * User-Agent header and sends the view back to the comments page from certain intermediate pages.
 * initViews then loads the comments page, appending the theme query when Constant.NIGHT_MODE is
 * set.
 */
package net.telretec.views.view_parts;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import java.util.HashMap;

import net.telretec.util.Constant;

public class FacebookCommentView extends WebView {

    private String appId;
    private final String THEME = "?theme=1";

    public FacebookCommentView(Context context){
        super(context);
    }

    public FacebookCommentView(Context context, String appId) {
        super(context);
        this.appId = appId;
        initViews();
    }

    /**
     * For layouts: configures and loads nothing until setAppId.
     */
    public FacebookCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Each call reinstalls the client and reloads the comments page for the new id.
     */
    public void setAppId(String appId) {
        this.appId = appId;
        initViews();
    }

    private void initViews() {
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop onward, third-party cookies are enabled per WebView; earlier versions
            // only offer the global cookie switch.
            CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);
        } else {
            CookieManager.getInstance().setAcceptCookie(true);
        }

        setWebViewClient(new WebViewClient() {

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @SuppressWarnings({"deprecation", "ConstantConditions"})
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                HashMap<String, String> extraHeaders = new HashMap<>();
                extraHeaders.put("User-Agent", "StoreApp_123");
                // Loading the URL here with extra headers and returning true stops the WebView
                // from also running the original navigation, so every followed link carries the
                // custom User-Agent.
                view.loadUrl(url, extraHeaders);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap icon) {
                String THEME = "?theme=1";
                String loadUrl = "https://user.storefront.example/comments/" + appId;
                if (Constant.NIGHT_MODE) {
                    loadUrl = String.format("%s%s", loadUrl, THEME);
                }
                // Any page whose URL contains developers.facebook.com is replaced by the comments
                // page, with the theme query added in night mode.
                if (url.contains("developers.facebook.com")) {
                    HashMap<String, String> extraHeaders = new HashMap<>();
                    extraHeaders.put("User-Agent", "StoreApp_123");
                    view.loadUrl(loadUrl, extraHeaders);
                } else {
                    super.onPageStarted(view, url, icon);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.e("FacebookCommentview", url);
                // After the popup-close page finishes, the view returns to the comments page. This
                // reload adds no theme query, even in night mode.
                if (url.contains("/plugins/close_popup.php")) {
                    String loadUrl = "https://user.storefront.example/comments/" + appId;
                    HashMap<String, String> extraHeaders = new HashMap<>();
                    extraHeaders.put("User-Agent", "StoreApp_123");
                    view.loadUrl(loadUrl, extraHeaders);
                } else {
                    super.onPageFinished(view, url);
                }
            }
        });


        WebSettings setting = getSettings();

        // JavaScript and automatic window opening are switched on before the first loadUrl below.
        setting.setJavaScriptEnabled(true);
        setting.setAppCacheEnabled(true);
        setting.setJavaScriptCanOpenWindowsAutomatically(true);
        if (!Constant.NIGHT_MODE) {
            loadUrl("https://user.storefront.example/comments/" + appId);
        } else {
            loadUrl(String.format("%s%s%s", "https://user.storefront.example/comments/", appId, THEME));
        }

    }

    /**
     * Teardown order matters. Loading stops and the page is blanked before pausing, and destroy
     * comes last because the WebView must not be used after it.
     */
    public void destroyInstance() {
        this.stopLoading();
        this.clearHistory();
        this.clearCache(true);
        this.loadUrl("about:blank");
        this.onPause();
        this.removeAllViews();
        this.destroyDrawingCache();
        this.destroy();
    }

}
