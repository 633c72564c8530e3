/*
 * Implements the united ad provider contract so that every interstitial and rewarded readiness
 * check answers false and every load or show request fails at once with a RuntimeException through
 * the caller's callback. Application setup only delegates to the base class, and onActivityCreate
 * calls init for the first activity alone.
 */
package net.telretec.adhub.provider;

import android.app.Activity;
import android.app.Application;

import net.telretec.adhub.callback.UnitedAdLoadCallback;
import net.telretec.adhub.callback.UnitedAdShowCallback;

public final class InMobiAdProvider extends DefaultAdProvider {
    /**
     * Guards onActivityCreate so init runs for the first activity only.
     */
    private boolean initialized;

    private void init(Activity activity) {
    }

    @Override
    public void onApplicationCreate(Application app) {
        super.onApplicationCreate(app);
    }

    @Override
    public void onActivityCreate(Activity activity) {
        if (initialized) {
            return;
        }
        // Setting the flag before calling init means init is not retried on a later activity, even
        // if this call throws.
        initialized = true;
        init(activity);
    }

    @Override
    public boolean isInterstitialPicAdReady() {
        return false;
    }

    @Override
    public void loadInterstitialPicAd(UnitedAdLoadCallback unitedAdLoadCallback) {
        unitedAdLoadCallback.onFailed(new RuntimeException("stub"));
    }

    @Override
    public void showInterstitialPicAd(UnitedAdShowCallback unitedAdShowCallback) {
        unitedAdShowCallback.onShowFailed(new RuntimeException("stub"));
    }

    @Override
    public boolean isInterstitialVideoAdReady() {
        return false;
    }

    /**
     * Holds the most recent interstitial video load callback, replaced on every load request.
     */
    private UnitedAdLoadCallback intertstitialVideoLoadCallback;

    @Override
    public void loadInterstitialVideoAd(UnitedAdLoadCallback unitedAdLoadCallback) {
        intertstitialVideoLoadCallback = unitedAdLoadCallback;
        intertstitialVideoLoadCallback.onFailed(new RuntimeException("stub"));
    }

    @Override
    public void showInterstitialVideoAd(UnitedAdShowCallback unitedAdShowCallback) {
        unitedAdShowCallback.onShowFailed(new RuntimeException("stub"));
    }

    @Override
    public boolean isRewardedVideoAdReady(int level) {
        return false;
    }

    @Override
    public void loadRewardedVideoAd(UnitedAdLoadCallback unitedAdLoadCallback, int level) {
        unitedAdLoadCallback.onFailed(new RuntimeException("stub"));
    }

    @Override
    public void showRewardedVideoAd(UnitedAdShowCallback unitedAdShowCallback, int level) {
        unitedAdShowCallback.onShowFailed(new RuntimeException("stub"));
    }

}
