/*
 * Shows a web page inside a fragment, with a toolbar above a WebView in a vertical layout built in
 * code. The starting URL comes from newInstance, is kept across recreation through the saved-state
 * bundle, and is loaded each time the view is built. The back key first walks the WebView's
 * history and only then closes the fragment, unless the toolbar's back button has set needClose,
 * which skips the history. JavaScript alerts are shown as native dialogs that the page waits on.
 */
package net.telretec.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import me.yokeyword.fragmentation.SupportFragment;

import net.telretec.util.UrlUtil;
import net.telretec.views.view_parts.BrowserToolbar;

public class WebFragment extends SupportFragment {
    //添加一个标记url的变量
    private String url;
    /**
     * Kept in a field so a later onCreateView reuses the same WebView, with its history, instead
     * of making a new one.
     */
    private WebView mWebView;
    private LinearLayout mLayout;
    //返回时是否直接关闭页面
    private boolean needClose = false;
    //Url通信的Bundle Key
    private static String ARGS_URL = "ARGS_URL";

    /**
     * Sets the field directly for the first creation; after the fragment is recreated the value
     * comes from the saved bundle in onCreate, not from these arguments.
     */
    public static WebFragment newInstance(String url) {
        Bundle args = new Bundle();
        WebFragment fragment = new WebFragment();
        args.putString(ARGS_URL, url);
        fragment.url = url;
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //对象销毁后恢复数据
        if (savedInstanceState != null && !TextUtils.isEmpty(savedInstanceState.getString(ARGS_URL))){
            // Only reached when the bundle holds a non-empty URL, so a null or empty saved value
            // never replaces the current one.
            url = savedInstanceState.getString(ARGS_URL);
        }
    }

    @Override
    //销毁时保存数据
    public void onSaveInstanceState(Bundle outState) {
        // Saves the starting URL, not the page the WebView shows now, so after recreation loading
        // starts from the first page again.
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

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The toolbar is added before the WebView, so in this vertical layout it sits on top;
        // initToolbar must run first.
        mLayout = new LinearLayout(getContext());
        ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mLayout.setLayoutParams(params);
        mLayout.setOrientation(LinearLayout.VERTICAL);

        initToolbar();
        initViews();
        return mLayout;

    }

    /**
     * 1、WebView 需要进行复用，通过判断是否为null
     * 2、mWebView.setLayoutParams()
     * 重新设置params，因为webView可重用，所以布局变化
     * 3、webView.getParent() == null?
     * 判断webView是否有父view
     * 若有父view先从中移除，再添加到布局中
     */
    private void initViews() {
        if (mWebView == null) {
            mWebView = new WebView(getContext());
        }

        ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Settings and clients are applied again on each call, and the starting URL is loaded
        // again, even when the WebView is reused.
        mWebView.setLayoutParams(params);
        mWebView.getSettings().setJavaScriptEnabled(true);
        //支持通过JS打开新窗口
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(
                true);
        //支持多窗口
        mWebView.getSettings().setSupportMultipleWindows(true);
        mWebView.setWebViewClient(new MyWebClient());
        mWebView.setWebChromeClient(new MyWebChromeClient());
        //设置url
        mWebView.loadUrl(url);

        // A view that still has a parent cannot be added again, so it is detached from the old layout first.
        if (mWebView.getParent() != null) {
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
        }
        mLayout.addView(mWebView);
    }

    public void initToolbar() {
        BrowserToolbar mToolbar = new BrowserToolbar(getContext());
        mToolbar.addBrowserClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing until a page has a URL; otherwise hands the current page, not the
                // starting one, to UrlUtil.openUrl.
                if (mWebView != null && !TextUtils.isEmpty(mWebView.getUrl())) {
                    UrlUtil.openUrl(mWebView.getUrl(), getActivity());
                }
            }
        });

        mToolbar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before onBackPressed so that onBackPressedSupport closes the fragment at
                // once instead of going back in the WebView; nothing in this class sets it false
                // again.
                needClose = true;
                _mActivity.onBackPressed();
            }
        });
        mLayout.addView(mToolbar);
    }


    @Override
    public boolean onBackPressedSupport() {

        // Example: after following two links with needClose false, two back presses return to
        // earlier pages and return true; the third finds no history and falls to the default
        // handling.
        if (!needClose) {
            if (mWebView.canGoBack()) {
                mWebView.goBack(); // goBack()表示返回WebView的上一页面
                return true;
            }
            return super.onBackPressedSupport();
        } else {
            return super.onBackPressedSupport();
        }

    }

    private class MyWebClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads the link in this same WebView, so followed links stay inside the fragment
            // instead of going to another app.
            view.loadUrl(url);
            return false;
        }
    }

    private class MyWebChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult finalRes) {

            // Returning true tells the WebView the alert is handled here; the page waits until
            // finalRes.confirm is called, and since the dialog cannot be cancelled, OK is the only
            // way to release it.
            new AlertDialog.Builder(view.getContext())
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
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
