/*
 * Holds an MRAID controller, the caller's callback and the ad data. Its two nested listeners route
 * controller and web view events back to that holder. Events report to Ads only when adData is
 * set.
 */
package com.duapps.ad;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.duapps.ad.mraid.banner.base.MraidController;

/**
 * Class contains Mraid instances.
 */
public final class MraidAdHolder extends BaseMraidAd {
  @Nullable
  public MraidController controller;
  @Nullable
  public AdCallback callback;
  public AdData adData;
  public boolean ready = false;

  /**
   * onViewReady and onLoaded call the holder's callback without a null check. The callback must
   * therefore be set before the controller raises these events.
   */
  public static final class ControllerListener implements MraidController.MraidListener {
    final MraidAdHolder adHolder;
    final Context context;

    public ControllerListener(MraidAdHolder adHolder, Context context) {
      this.adHolder = adHolder;
      this.context = context;
    }

    @Override
    public final void onClose() {
      if (this.adHolder.adData != null) {
        Ads.reportHtmlMbClick(this.context, this.adHolder.adData);
      }
    }

    @Override
    public final void onViewReady(View view) {
      // The view is recorded in the weakly keyed tracked-view map before the callback receives it.
      TrackingMacros.markViewTracked(view);
      this.adHolder.callback.onViewAttached(view);
    }

    @Override
    public final void onLoaded(String str) {
      if (this.adHolder.adData != null) {
        Ads.reportTctc(this.context, this.adHolder.adData);
      }
      // After the report, a load is passed on to the callback as onDismissed.
      this.adHolder.callback.onDismissed();
    }

    @Override
    public final void onError(String str) {
      if (this.adHolder.adData != null) {
        Ads.reportHtmlMbPlayV(this.context, this.adHolder.adData);
      }
    }
  }

  public static final class WebViewListener implements MraidController.MraidWebViewListener {
    final MraidAdHolder adHolder;
    final Context context;

    public WebViewListener(MraidAdHolder adHolder, Context context) {
      this.adHolder = adHolder;
      this.context = context;
    }

    @Override
    public final void configureWebView(@NonNull MraidWebView.WebViewHost webViewHost) {
      // MRAID creatives run JavaScript, so it is enabled on every web view this listener
      // configures.
      webViewHost.getSettings().setJavaScriptEnabled(true);
    }
  }
}
