package com.mintegral.msdk.out;

/**
 * Stand-in for Mintegral's interstitial listener, which no registry serves here.
 */
public interface InterstitialListener {
    void onInterstitialLoadSuccess();

    void onInterstitialLoadFail(String errorMsg);

    void onInterstitialShowSuccess();

    void onInterstitialShowFail(String errorMsg);

    void onInterstitialClosed();

    void onInterstitialAdClick();
}
