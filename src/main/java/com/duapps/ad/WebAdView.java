/*
 * Builds a fixed-size banner WebView for an ad and switches its visibility in response to ad
 * events from its own clients. The constructor sizes the view from the AdData width and height and
 * configures its settings. It then wires in a FullscreenChromeClient and a BannerWebViewClient,
 * both given this object as their AdEventListener, plus a JavaScript interface.
 */
package com.duapps.ad;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

public final class WebAdView implements AdEventListener {

	public WebView webView;
	private Context context;
	private BannerListener listener;

	public static boolean isVisibleFlag = false;
	public static boolean isHiddenFlag = false;


	/**
	 * 广告加载数据.
	 */
	public AdData adConfig;

	private FullscreenChromeClient chromeClient;

	public WebAdView(Context context, AdData config, BannerListener listener) {
		this.adConfig = config;
		this.context = context;
		this.listener = listener;

		// Built on the application context, while the clients below are given the caller's
		// context.
		webView = new WebView(this.context.getApplicationContext());

		int width = 0, height = 0;

		if (adConfig != null) {
			width = adConfig.width;
			height = adConfig.height;
		}

		LinearLayout.LayoutParams layoutParams = null;

		// Both dimensions must be positive, else 320 x 50 dp is used; sizes are in dp and
		// converted to pixels.
		if (width > 0 && height > 0) {
			layoutParams = new LinearLayout.LayoutParams(AdConfig2.dipToPx(this.context, width),
					AdConfig2.dipToPx(this.context, height));
		} else {
			layoutParams = new LinearLayout.LayoutParams(AdConfig2.dipToPx(this.context, 320.0F),
					AdConfig2.dipToPx(this.context, 50.0F));
		}

		webView.setLayoutParams(layoutParams);
		webView.setScrollContainer(false);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);

		WebSettings webSettings = webView.getSettings();
		webSettings.setLoadWithOverviewMode(false);
		webSettings.setSupportZoom(false);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setDisplayZoomControls(false);
		webSettings.setAppCacheEnabled(false);
		// With LOAD_NO_CACHE, each load goes to the network instead of reusing cached content.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setUseWideViewPort(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBlockNetworkImage(false);
		webSettings.setDomStorageEnabled(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

		if (Build.VERSION.SDK_INT >= 21) {
			// Mixed content is blocked on API 21 and up, where this setting exists.
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		}

		if (Build.VERSION.SDK_INT >= 14) {
			// Text zoom is pinned at 100 so the system font scale does not resize the banner's
			// text.
			webSettings.setTextZoom(100);
		}

		chromeClient = new FullscreenChromeClient(this.context, this, this);
		webView.setWebChromeClient(chromeClient);
		// Page scripts reach the ContextHolder under the name injectedObject.
		webView.addJavascriptInterface(new ContextHolder(this.context), "injectedObject");

		webView.setWebViewClient(new BannerWebViewClient(this.context, webView, this.adConfig, this.listener, this));
	}

	@Override
	public void onAdClicked() {
		webView.setVisibility(View.VISIBLE);
	}

	/**
	 * A loaded ad leaves the view INVISIBLE, so it keeps its layout space until a click makes it
	 * visible.
	 */
	@Override
	public void onAdLoaded() {
		webView.setVisibility(View.INVISIBLE);
	}

}
