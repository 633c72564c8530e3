package com.aiming.mdt.interstitial;

/**
 * Stand-in for AdTiming's interstitial listener, which no registry serves here.
 */
public interface InterstitialAdListener {
    void onAdReady();

    void onAdFailed(String error);

    void onAdClicked();

    void onAdClosed();
}
