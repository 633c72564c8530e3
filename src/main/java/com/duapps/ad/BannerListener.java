/*
 * Callbacks a banner web view fires on load errors, on page readiness and on clicks.
 */
package com.duapps.ad;

import android.webkit.WebView;

/**
 * 广告条的回调接口
 */
public interface BannerListener {
    void onError(int errorCode, String description);
    void onPageReady(WebView webView);
    void onClick();
}
