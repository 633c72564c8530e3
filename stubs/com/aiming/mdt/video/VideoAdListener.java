package com.aiming.mdt.video;

/**
 * Stand-in for AdTiming's rewarded video listener, which no registry serves here.
 */
public interface VideoAdListener {
    void onAdReady();

    void onAdFailed(String error);

    void onAdClicked();

    void onAdClosed(boolean completed);

    void onAdRewarded();
}
