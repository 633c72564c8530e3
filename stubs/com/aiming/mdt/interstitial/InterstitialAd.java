package com.aiming.mdt.interstitial;

import android.app.Activity;

/**
 * Stand-in for AdTiming's interstitial, which no registry serves here. Ad networks are not
 * rebuilt, so it never holds an ad and is never ready.
 */
public class InterstitialAd {
    private final Activity activity;
    private final String placementId;
    private final InterstitialAdListener listener;

    public InterstitialAd(Activity activity, String placementId, InterstitialAdListener listener) {
        this.activity = activity;
        this.placementId = placementId;
        this.listener = listener;
    }

    public boolean isReady() {
        return false;
    }
}
