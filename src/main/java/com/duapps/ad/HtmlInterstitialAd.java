/*
 * HTML interstitial that keeps the HTML body from the server extras and passes it, with the
 * broadcast id, to the MRAID activity: first to prepare on load, then to start on show.
 */
package com.duapps.ad;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.duapps.ad.mraid.interstitial.MraidActivity;

import java.util.Map;

public final class HtmlInterstitialAd extends BroadcastAdBase {

    @Nullable
    protected String htmlBody;

    @Override
    protected final void parseResponse(Map<String, String> responseHeaders) {
        // Null if the key is absent, though load checks for it first.
        htmlBody = responseHeaders.get("Html-Response-Body");
    }

    @Override
    protected final void launchActivity(@NonNull final AdCallback activityLifecycleListener, AdData adData) {
        MraidActivity.prepare(this, context, activityLifecycleListener,
                htmlBody, broadcastId, adData);
    }

    /**
     * 显示广告.
     */
    @Override
    public final void show() {
        MraidActivity.start(context, htmlBody, broadcastId);
    }

}
