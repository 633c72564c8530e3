/*
 * Embeds a comments page for one app id in a WebView, adding a theme query suffix in night mode.
 * Its WebViewClient reloads every link inside this view with a custom User-Agent header. When
 * navigation reaches a Facebook developers page or the plugin's close-popup page, it sends the
 * view back to the comments URL. destroyInstance tears the view down, and the view must not be
 * used afterwards.
 */
package net.telretec.views.view_widgets;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

import net.telretec.util.Constant;

public class FacebookCommentView extends WebView {
    private String appid;
    /**
     * Query string appended to comment URLs in night mode.
     */
    private final String THEME = "?theme=1";

    public FacebookCommentView(Context context,String appid) {
        super(context);
        this.appid = appid;
        initViews();
    }


    /**
     * Only sets the context: no client, settings or page are applied, so nothing loads.
     */
    public FacebookCommentView(Context context) {
        super(context);

    }

    private void initViews(){
        setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        if (Build.VERSION.SDK_INT >= 21) {
            // From API 21, third-party cookies are controlled per WebView; earlier versions only
            // offer the global accept-cookie switch.
            CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);
        } else {
            CookieManager.getInstance().setAcceptCookie(true);
        }

        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                //redirect the Facebook developers page back to the comments page
                String redirectUrl = "https://user.apphub.example/comments/" + appid;
                if(Constant.NIGHT_MODE){
                    redirectUrl = String.format("%s%s",redirectUrl,THEME);
                }
                // When a developers.facebook.com page starts loading, the comments URL is loaded
                // instead, with the custom User-Agent.
                if (url.contains("developers.facebook.com")) {
                    Map<String, String> extraHeaders = new HashMap<>();
                    extraHeaders.put("User-Agent", "AppHub_123");
                    view.loadUrl(redirectUrl, extraHeaders);

                } else {
                    super.onPageStarted(view, url, favicon);
                }
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Map<String, String> extraHeaders = new HashMap<>();
                extraHeaders.put("User-Agent", "AppHub_123");
                // Every link is loaded in this view with the custom User-Agent header, and
                // returning true stops the default handling.
                view.loadUrl(url, extraHeaders);
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // The platform's default for this overload passes the request URL to the String
                // version above.
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.e("FacebookCommentview",url);
                // Reaching the plugin's close-popup page reloads the comments URL.
                if (url.contains("/plugins/close_popup.php")) {
                    String redirectUrl = "https://user.apphub.example/comments/" + appid;
                    Map<String, String> extraHeaders = new HashMap<>();
                    extraHeaders.put("User-Agent", "AppHub_123");
                    view.loadUrl(redirectUrl, extraHeaders);
                } else {
                    super.onPageFinished(view, url);
                }

            }
        });
        WebSettings webSettings = getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(true);
        // Lets page scripts open windows without a user gesture.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        if(!Constant.NIGHT_MODE){
            loadUrl("https://user.apphub.example/comments/" + appid);
        }else {
            loadUrl(String.format("%s%s%s","https://user.apphub.example/comments/",appid,THEME));
        }
    }

    public void destroyInstance(){
        // Stops any load, clears history and cache, blanks the page, pauses, then destroys; after
        // destroy() the WebView must not be reused.
        this.stopLoading();
        clearHistory();
        clearCache(true);
        loadUrl("about:blank");
        //Exit WebView
        onPause();
        removeAllViews();
        destroyDrawingCache();
        //Release WebView
        destroy();
    }
}
