/*
 * Defines the contract each ad network adapter fulfils: two lifecycle hooks, then ready, load and
 * show methods for picture interstitials, video interstitials and level-keyed rewarded videos,
 * plus native loading. Outcomes arrive through the callbacks passed in, not return values.
 */
package net.telretec.adhub.provider;

import android.app.Activity;
import android.app.Application;

import net.telretec.adhub.callback.UnitedAdLoadCallback;
import net.telretec.adhub.callback.UnitedAdShowCallback;
import net.telretec.adhub.callback.UnitedNativeAdLoadCallback;

public interface UnitedAdProvider {

    void onApplicationCreate(Application app);

    void onActivityCreate(Activity activity);

    boolean isInterstitialPicAdReady();

    void loadInterstitialPicAd(UnitedAdLoadCallback unitedAdLoadCallback);

    void showInterstitialPicAd(UnitedAdShowCallback unitedAdShowCallback);

    boolean isInterstitialVideoAdReady();

    void loadInterstitialVideoAd(UnitedAdLoadCallback unitedAdLoadCallback);

    void showInterstitialVideoAd(UnitedAdShowCallback unitedAdShowCallback);

    /**
     * Rewarded video methods take a level id that selects which placement the provider uses.
     */
    boolean isRewardedVideoAdReady(int levelId);

    void loadRewardedVideoAd(UnitedAdLoadCallback unitedAdLoadCallback, int levelId);

    void showRewardedVideoAd(UnitedAdShowCallback unitedAdShowCallback, int levelId);

    void loadNativeAd(UnitedNativeAdLoadCallback unitedNativeAdLoadCallback, int count, boolean useLocal);
}
