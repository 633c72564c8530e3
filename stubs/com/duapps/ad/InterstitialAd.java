package com.duapps.ad;

import android.content.Context;

/**
 * Stand-in for the DU Ad Platform's interstitial, which no registry serves here. Ad networks are
 * not rebuilt, so no ad is ever received and it is never ready to show.
 */
public class InterstitialAd {
    public enum Type {
        SCREEN
    }

    private final Context context;
    private final int placementId;
    private final Type type;
    private InterstitialListener interstitialListener;

    public InterstitialAd(Context context, int placementId, Type type) {
        this.context = context;
        this.placementId = placementId;
        this.type = type;
    }

    public void setInterstitialListener(InterstitialListener listener) {
        this.interstitialListener = listener;
    }

    public boolean isReadyToShow() {
        return false;
    }
}
