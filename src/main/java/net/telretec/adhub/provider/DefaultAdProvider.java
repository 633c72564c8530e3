/*
 * Base provider that each provider in this package extends: it reports no ad as ready and fails
 * every load and show at once with a "stub" exception, so subclasses override only the ad types
 * they serve. It also holds the Application passed to onApplicationCreate.
 */
package net.telretec.adhub.provider;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import net.telretec.adhub.callback.UnitedAdLoadCallback;
import net.telretec.adhub.callback.UnitedAdShowCallback;
import net.telretec.adhub.callback.UnitedNativeAdLoadCallback;

/**
 * 广告提供者。
 */

public class DefaultAdProvider implements UnitedAdProvider {
    public Application getApplication() {
        return application;
    }

    /**
     * Set only in onApplicationCreate; the subclasses shown call super there before anything else.
     */
    private Application application;

    public Context getApplicationContext(){
        // Throws NullPointerException before onApplicationCreate, since application is still null.
        return getApplication().getApplicationContext();
    }

    @Override
    public boolean isInterstitialPicAdReady() {
        return false;
    }

    @Override
    public boolean isInterstitialVideoAdReady() {
        return false;
    }

    @Override
    public boolean isRewardedVideoAdReady(int slot) {
        return false;
    }

    @Override
    public void loadInterstitialPicAd(UnitedAdLoadCallback callback) {
        // Failure is reported synchronously, before this method returns.
        callback.onFailed(new RuntimeException("stub"));
    }

    @Override
    public void loadInterstitialVideoAd(UnitedAdLoadCallback callback) {
        callback.onFailed(new RuntimeException("stub"));
    }

    @Override
    public void loadNativeAd(UnitedNativeAdLoadCallback callback, int count, boolean reload) {
        callback.onFailed(new RuntimeException("stub"));
    }

    @Override
    public void loadRewardedVideoAd(UnitedAdLoadCallback callback, int slot) {
        callback.onFailed(new RuntimeException("stub"));
    }

    @Override
    public void onActivityCreate(Activity activity) {

    }

    @Override
    public void onApplicationCreate(Application application) {
        this.application = application;
    }

    @Override
    public void showInterstitialPicAd(UnitedAdShowCallback callback) {
        callback.onShowFailed(new RuntimeException("stub"));
    }

    @Override
    public void showInterstitialVideoAd(UnitedAdShowCallback callback) {
        callback.onShowFailed(new RuntimeException("stub"));
    }

    @Override
    public void showRewardedVideoAd(UnitedAdShowCallback callback, int slot) {
        callback.onShowFailed(new RuntimeException("stub"));
    }
}
