package com.tornerel.ads.core.api.listener;

/**
 * Stand-in for the Tornerel ads SDK's AdListener, which no registry serves here.
 */
public interface AdListener {
    void onAdLoaded();

    void onAdFailedToLoad(AdError adError);

    void onAdClicked();

    void onAdShown();

    void onAdClosed();
}
