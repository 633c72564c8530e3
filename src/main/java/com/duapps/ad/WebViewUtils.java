package com.duapps.ad;

import android.support.annotation.NonNull;
import android.webkit.WebView;

/**
 * WebView的工具类
 * <p/>
 */
public final class WebViewUtils {

	/**
	 * 暂停网页的显示内容.
	 *
	 * @param webView 待暂停的WebView实例.
	 * @param stopWebView 是否停止WebView的当前操作.
	 */
	public static void pauseWebView(@NonNull WebView webView, boolean stopWebView) {
		// Stopping and clearing run only when asked, and always before onPause.
		if (stopWebView) {
			webView.stopLoading();
			webView.loadUrl("");
		}
		webView.onPause();
	}

}
