package com.tornerel.ads.core.api.listener;

/**
 * Stand-in for the Tornerel ads SDK's SimpleAdListener, which no registry serves here: an
 * AdListener with empty callbacks.
 */
public class SimpleAdListener implements AdListener {
    @Override
    public void onAdLoaded() {
    }

    @Override
    public void onAdFailedToLoad(AdError adError) {
    }

    @Override
    public void onAdClicked() {
    }

    @Override
    public void onAdShown() {
    }

    @Override
    public void onAdClosed() {
    }
}
