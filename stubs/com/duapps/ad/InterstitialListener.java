package com.duapps.ad;

/**
 * Stand-in for the DU Ad Platform's interstitial listener, which no registry serves here.
 */
public interface InterstitialListener {
    void onAdReceive();

    void onAdPresent();

    void onAdDismissed();

    void onAdFail(int errorCode);

    void onAdClicked();
}
