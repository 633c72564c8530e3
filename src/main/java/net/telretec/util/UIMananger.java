/*
 * Holds one eagerly created instance, reached through getInstance, that keeps a shared
 * AdWebViewInApp. loadingAdUrl creates the view on first use and points it at each new url, and
 * callers may read the public loadingWebView field directly.
 */
package net.telretec.util;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;

import net.telretec.views.view_parts.AdWebViewInApp;

public class UIMananger {
    private static UIMananger ourInstance = new UIMananger();
    public AdWebViewInApp loadingWebView;
    private Dialog progressDialog;

    public static UIMananger getInstance() {
        return ourInstance;
    }

    private UIMananger() {

    }


    public void loadingAdUrl(String url, Context context) {
        // The web view is built once with the application context and reused for every later
        // url.
        if (loadingWebView == null) {
            loadingWebView = new AdWebViewInApp(context.getApplicationContext());
            Log.e("UIManager", "create new instance");
        }
        Log.e("UIManager", "loadingURL");
        loadingWebView.setUrl(url);
    }



}
