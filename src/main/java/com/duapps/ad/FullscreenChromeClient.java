/*
 * Drives full-screen video for a web ad. When the page asks to show a custom view,
 * onShowCustomView switches the hosting Activity to landscape, notifies the listener, and stores
 * the view and its callback. onHideCustomView later restores portrait, hides and forgets that
 * view, fires the stored callback, and notifies the listener again. The stored view and callback
 * are the state the two methods share, so a hide only acts after a show has stored them. Both act
 * only when the context is an Activity and a host is present.
 */
package com.duapps.ad;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 全屏视频播放chrome client
 */
public final class FullscreenChromeClient extends WebChromeClient {

    /**
     * 上下文
     */
    private Context context;

    /**
     * 视频视图
     */
    private View customView;

    /**
     * 视频view的回调
     */
    private CustomViewCallback customViewCallback;

    /**
     * 宿主view
     */
    private WebAdView webViewHost;

    /**
     * 视频加载进度
     */
    private View videoLoadingProgressView;

    /**
     * 广告事件监听器
     */
    private AdEventListener fullscreenListener;

    /**
     * 构造全屏视频播放chrome client
     *
     * @param context 上下文
     * @param webViewHost 宿主容器
     * @param fullscreenListener 事件监听器
     */
    public FullscreenChromeClient(Context context, WebAdView webViewHost, AdEventListener fullscreenListener) {
        this.fullscreenListener = fullscreenListener;
        this.context = context;
        this.webViewHost = webViewHost;
    }

    /*
     * (non-Javadoc)
     * @see android.webkit.WebChromeClient#getVideoLoadingProgressView()
     */
    @Override
    public final View getVideoLoadingProgressView() {
        if (videoLoadingProgressView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
        }
        return videoLoadingProgressView;
    }

    /*
     * (non-Javadoc)
     * @see android.webkit.WebChromeClient#onHideCustomView()
     */
    @Override
    public final void onHideCustomView() {
        if (customView == null)
            return;
        if (context instanceof Activity && webViewHost != null) {
            Activity mainActivity = (Activity) context;
            mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            customView.setVisibility(View.GONE);
            // Clearing the field before firing the callback lets a later onShowCustomView store a
            // new view instead of refusing it.
            customView = null;
            customViewCallback.onCustomViewHidden();
            // The hide is reported through onAdClicked, while the show was reported through
            // onAdLoaded.
            fullscreenListener.onAdClicked();
        }
    }

    /*
     * (non-Javadoc)
     * @see android.webkit.WebChromeClient#onProgressChanged(android.webkit.WebView,
     * int)
     */
    @Override
    public final void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
    }

    /*
     * (non-Javadoc)
     * @see android.webkit.WebChromeClient#onReceivedTitle(android.webkit.WebView,
     * java.lang.String)
     */
    @Override
    public final void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
    }

    /*
     * (non-Javadoc)
     * @see android.webkit.WebChromeClient#onShowCustomView(android.view.View,
     * android.webkit.WebChromeClient.CustomViewCallback)
     */
    @Override
    public final void onShowCustomView(View view, CustomViewCallback callback) {
        if (context instanceof Activity && webViewHost != null) {
            Activity mainActivity = (Activity) context;
            mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            // The listener is notified before the duplicate check, so a refused second show still
            // triggers onAdLoaded.
            fullscreenListener.onAdLoaded();
            // Only one custom view is kept. While one is held, a new one is refused by signalling
            // its own callback as hidden at once, and the held view and callback stay unchanged.
            if (customView != null) {
                callback.onCustomViewHidden();
                return;
            }
            // onHideCustomView dereferences the callback whenever the view is non-null, so the two
            // fields are set together.
            customView = view;
            customViewCallback = callback;
        }
    }
}
