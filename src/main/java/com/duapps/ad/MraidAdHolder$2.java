package com.duapps.ad;

import android.content.Context;
import android.support.annotation.NonNull;

import com.duapps.ad.mraid.banner.base.MraidController;

public final class MraidAdHolder$2 implements MraidController.MraidWebViewListener {
    final MraidAdHolder val$adHolder;
    final Context val$context;

    public MraidAdHolder$2(MraidAdHolder adHolder, Context context) {
        this.val$adHolder = adHolder;
        this.val$context = context;
    }

    @Override
    public final void configureWebView(@NonNull MraidWebView.WebViewHost webViewHost) {
        // MRAID creatives rely on JavaScript, so it is enabled on every web view this listener
        // configures.
        webViewHost.getSettings().setJavaScriptEnabled(true);
    }
}
