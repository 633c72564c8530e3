/*
 * Shows a web page full-screen in a WebView, with no toolbar and a layout built in code.
 * newInstance puts the URL in both the field and the arguments. onSaveInstanceState saves it, and
 * onCreate restores it when the saved value is non-empty. onCreateView makes a vertical
 * LinearLayout and calls initViews, which creates or reuses the WebView, configures JavaScript and
 * both clients, loads the URL and attaches the WebView. Back presses walk the WebView history
 * before leaving, and JavaScript alerts are shown as native dialogs.
 */
package net.telretec.fragments;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

public class WebNoBarFragment extends CompatSupportFragment {

    private WebView mWebView;
    private LinearLayout mLayout;
    /**
     * The same key is used for both the arguments and the saved state.
     */
    private static String ARGS_URL = "ARGS_URL";
    /**
     * Set directly by newInstance and replaced in onCreate when the saved state holds a non-empty
     * value.
     */
    private String url;
    private boolean needClose = false;

    public WebNoBarFragment() {
    }

    private void initViews() {
        // Reuses an existing WebView so its history survives recreating the view; the parent check
        // below detaches it from the old layout before it is added to the new one.
        if (mWebView == null) {
            mWebView = new WebView(getContext());
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mWebView.setLayoutParams(layoutParams);
        // Pages may run JavaScript and open windows, and multiple windows are supported.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setSupportMultipleWindows(true);
        mWebView.setWebViewClient(new MyWebClient());
        mWebView.setWebChromeClient(new MyWebChromeClient());
        // Loaded on every view creation, so a reused WebView loads the URL again.
        mWebView.loadUrl(url);

        if (mWebView.getParent() != null) {
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
        }
        // mLayout is created in onCreateView just before this call, so initViews must not run
        // earlier.
        mLayout.addView(mWebView);

    }

    /**
     * The URL is written to both the field and the arguments before the fragment is returned.
     */
    public static WebNoBarFragment newInstance(String url) {
        Bundle args = new Bundle();
        WebNoBarFragment webNoBarFragment = new WebNoBarFragment();
        args.putString(ARGS_URL, url);
        webNoBarFragment.url = url;
        webNoBarFragment.setArguments(args);
        return webNoBarFragment;
    }

    @Override
    public boolean onBackPressedSupport() {
        if(needClose){
            return super.onBackPressedSupport();
        }else if(mWebView.canGoBack()){
            mWebView.goBack();
            return true;
        }else{
            return super.onBackPressedSupport();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing or empty saved URL leaves the value set by newInstance in place.
        if (savedInstanceState != null && !TextUtils.isEmpty(savedInstanceState.getString(ARGS_URL))) {
            url = savedInstanceState.getString(ARGS_URL);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mLayout.setLayoutParams(layoutParams);
        mLayout.setOrientation(LinearLayout.VERTICAL);
        initViews();
        return mLayout;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Stores the current URL so onCreate can restore it after recreation.
        outState.putString(ARGS_URL, url);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private class MyWebClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.e("webfragment", "open " + url);
            view.loadUrl(url);
            return false;
        }
    }

    private class MyWebChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult finalRes) {
            new AlertDialog.Builder(view.getContext())
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finalRes.confirm();
                                }
                            })
                    .setCancelable(false)
                    .create()
                    .show();
            return true;
        }
    }
}
