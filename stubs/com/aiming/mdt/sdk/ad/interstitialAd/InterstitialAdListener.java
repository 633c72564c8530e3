package com.aiming.mdt.sdk.ad.interstitialAd;

/**
 * Stand-in for the older AdTiming SDK's interstitial listener, which no registry serves here.
 */
public interface InterstitialAdListener {
    void onADReady();

    void onADClick();

    void onADClose();

    void onADFail(String error);
}
