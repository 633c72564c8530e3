/*
 * Connects an ad hub's provider interface to the Tornerel SDK for interstitial, rewarded video and
 * native ads. onApplicationCreate sets consent and initializes the SDK, which the load calls rely
 * on. Each interstitial or rewarded load builds a new ad object in a field, replacing the previous
 * one, and its load listener reports the result once. The matching show call then swaps in a
 * listener that reports the close and a click or reward flag. Interstitial video always reports
 * failure, and native ads collect in a stack that persists across loadNativeAd calls.
 */
package net.telretec.adhub.provider;

import android.app.Activity;
import android.app.Application;

import com.tornerel.ads.core.api.TorneRelAds;
import com.tornerel.ads.core.api.TorneRelAdsConfiguration;
import com.tornerel.ads.core.api.ad.InterstitialAd;
import com.tornerel.ads.core.api.ad.RewardedVideoAd;
import com.tornerel.ads.core.api.ad.nativead.NativeAd;
import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.api.listener.AdListener;
import com.tornerel.ads.core.api.listener.RewardedVideoAdListener;
import com.tornerel.ads.core.api.listener.SimpleAdListener;

import java.util.ArrayList;
import java.util.Stack;

import net.telretec.adhub.callback.UnitedAdLoadCallback;
import net.telretec.adhub.callback.UnitedAdShowCallback;
import net.telretec.adhub.callback.UnitedNativeAdLoadCallback;
import net.telretec.adhub.nativ.UnitedNativeAd;
import net.telretec.adhub.nativ.UnitedTornerelNativeAd;

public final class TornerelAdProvider extends DefaultAdProvider {

    public static final String APPID = "YOUR_TORNEREL_APP_ID";
    public static final String UNIT_ID_BANNER = "YOUR_TORNEREL_BANNER_UNIT_ID";
    public static final String UNIT_ID_INTERSTITIAL = "YOUR_TORNEREL_INTERSTITIAL_UNIT_ID";
    public static final String UNIT_ID_REWARDED_VIDEO = "YOUR_TORNEREL_REWARDED_VIDEO_UNIT_ID";
    public static final String UNIT_ID_NATIVE = "YOUR_TORNEREL_NATIVE_UNIT_ID";

    private InterstitialAd interstitialAd;
    private RewardedVideoAd rewardedVideoAd;
    /**
     * Pool of loaded native ads shared by every loadNativeAd call; nothing in this class removes
     * entries from it.
     */
    private Stack<UnitedNativeAd> nativeAds = new Stack<>();
    /**
     * Target pool size: native loading stops once the pool holds this many ads.
     */
    private static final int SIZE = 6;

    @Override
    public void onApplicationCreate(Application application) {
        super.onApplicationCreate(application);
        // GDPR，用户同意与否取决于这里传入的true或false
        TorneRelAds.getDefault().setGdprConsent(true);
        TorneRelAdsConfiguration configuration = new TorneRelAdsConfiguration.Builder(application)
                .appId("YOUR_TORNEREL_APP_ID")
                .build();
        // 初始化SDK
        TorneRelAds.getDefault().initialize(application, configuration);
    }

    @Override
    public void onActivityCreate(Activity activity) {
    }

    @Override
    public void loadInterstitialPicAd(UnitedAdLoadCallback unitedAdLoadCallback) {
        // A fresh ad object per load means the show call always acts on the most recently
        // requested interstitial, whether or not it has finished loading.
        interstitialAd = new InterstitialAd(getApplicationContext());
        interstitialAd.setAdUnitId(UNIT_ID_INTERSTITIAL);
        interstitialAd.setAdListener(new RewardedVideoAdListener() {
            // Held in a field so it can be cleared after the first result, which makes onSuccess
            // or onFailed fire at most once for this load.
            UnitedAdLoadCallback callback = unitedAdLoadCallback;

            @Override
            public void onAdLoaded() {
                if (callback != null) {
                    callback.onSuccess();
                    callback = null;
                }
            }

            @Override
            public void onAdFailedToLoad(AdError adError) {
                if (callback != null) {
                    // The SDK error becomes an exception whose message is the error code and the
                    // error message joined by a comma and a space.
                    callback.onFailed(new RuntimeException(adError.getCode() + ", " + adError.getMessage()));
                    callback = null;
                }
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

            @Override
            public void onVideoStarted() {
            }

            @Override
            public void onVideoCompleted() {
            }

            @Override
            public void onRewardFailed() {
            }

            @Override
            public void onRewarded(RewardedVideoAd.RewardItem rewardItem) {
            }
        });
        interstitialAd.loadAd();
    }

    @Override
    public void showInterstitialPicAd(UnitedAdShowCallback unitedAdShowCallback) {
        // This call swaps the listener and then shows the interstitial.
        if (interstitialAd == null) {
            // Without a prior load there is nothing to show, so the failure is reported at once.
            unitedAdShowCallback.onShowFailed(new RuntimeException("null"));
            return;
        }
        // Replacing the load listener means any later load events from this object are no longer
        // forwarded to the load callback.
        interstitialAd.setAdListener(new AdListener() {
            UnitedAdShowCallback callback = unitedAdShowCallback;
            // Set only by a click, so onAdClose receives true when the user tapped the
            // interstitial and false otherwise.
            private boolean rewarded;
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdFailedToLoad(AdError adError) {

            }

            @Override
            public void onAdClicked() {
                rewarded = true;
            }

            @Override
            public void onAdShown() {

            }

            @Override
            public void onAdClosed() {
                callback.onAdClose(rewarded);
            }
        });
        // show is called after the listener swap so that the close event reaches this call's
        // callback.
        interstitialAd.show();
    }

    @Override
    public boolean isInterstitialPicAdReady() {
        // The null check covers calls made before any load.
        return interstitialAd != null && interstitialAd.isReady();
    }

    @Override
    public boolean isInterstitialVideoAdReady() {
        return false;
    }

    @Override
    public void loadInterstitialVideoAd(UnitedAdLoadCallback unitedAdLoadCallback) {
        // Interstitial video is not offered; every request fails at once with the message "stub".
        unitedAdLoadCallback.onFailed(new RuntimeException("stub"));
    }

    @Override
    public void showInterstitialVideoAd(UnitedAdShowCallback unitedAdShowCallback) {
        unitedAdShowCallback.onShowFailed(new RuntimeException("stub"));
    }

    @Override
    public void loadRewardedVideoAd(UnitedAdLoadCallback unitedAdLoadCallback, int i) {
        // As with interstitials, each load replaces the previous rewarded ad and its listener.
        rewardedVideoAd = new RewardedVideoAd(getApplicationContext());
        rewardedVideoAd.setAdUnitId(UNIT_ID_REWARDED_VIDEO);
        rewardedVideoAd.setAdListener(new RewardedVideoAdListener() {
            UnitedAdLoadCallback callback = unitedAdLoadCallback;

            @Override
            public void onAdLoaded() {
                if (callback != null) {
                    callback.onSuccess();
                    callback = null;
                }
            }

            @Override
            public void onAdFailedToLoad(AdError adError) {
                if (callback != null) {
                    callback.onFailed(new RuntimeException(adError.getCode() + ", " + adError.getMessage()));
                    callback = null;
                }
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

            @Override
            public void onVideoStarted() {
            }

            @Override
            public void onVideoCompleted() {
            }

            @Override
            public void onRewardFailed() {
            }

            @Override
            public void onRewarded(RewardedVideoAd.RewardItem rewardItem) {
            }
        });
        rewardedVideoAd.loadAd();
    }

    @Override
    public void showRewardedVideoAd(UnitedAdShowCallback unitedAdShowCallback, int i) {
        if (rewardedVideoAd == null) {
            unitedAdShowCallback.onShowFailed(new RuntimeException("null"));
            return;
        }
        rewardedVideoAd.setAdListener(new RewardedVideoAdListener() {
            UnitedAdShowCallback callback = unitedAdShowCallback;
            // Set by a click or a granted reward and cleared by a failed reward; whichever of
            // these events comes last before the close decides what onAdClose receives.
            private boolean rewarded;
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdFailedToLoad(AdError adError) {

            }

            @Override
            public void onAdClicked() {
                rewarded = true;
            }

            @Override
            public void onAdShown() {

            }

            @Override
            public void onAdClosed() {
                // Cleared after use so the close is reported at most once.
                if (callback != null) {
                    callback.onAdClose(rewarded);
                    callback = null;
                }
            }

            @Override
            public void onVideoStarted() {

            }

            @Override
            public void onVideoCompleted() {

            }

            @Override
            public void onRewarded(RewardedVideoAd.RewardItem rewardItem) {
                rewarded = true;
            }

            @Override
            public void onRewardFailed() {
                rewarded = false;
            }
        });
        rewardedVideoAd.show();
    }

    @Override
    public boolean isRewardedVideoAdReady(int i) {
        return rewardedVideoAd != null && rewardedVideoAd.isReady();
    }

    @Override
    public void loadNativeAd(UnitedNativeAdLoadCallback unitedNativeAdLoadCallback, int i, boolean b) {
        // Starts the native chain with a retry budget of 5.
        loadNextNativeAd(unitedNativeAdLoadCallback, 5);
    }

    /**
     * Loads ads one at a time, each success chaining into the next request. A success keeps the
     * retry count and a failure lowers it by one, so starting from 5 the chain stops after the
     * sixth failure (5 down to 0, then -1) or once the pool reaches SIZE. The callback always
     * receives a copy of the pool.
     */
    private void loadNextNativeAd(UnitedNativeAdLoadCallback unitedNativeAdLoadCallback, int retry) {
        // A full pool returns at once without any request, so repeat calls hand back the same ads.
        if (nativeAds.size() >= SIZE) {
            unitedNativeAdLoadCallback.onSuccess(new ArrayList<>(nativeAds));
            return;
        }
        if (retry < 0) {
            // With the retries spent, a partial pool still counts as success; only an empty pool
            // reports NO_FILL.
            if (nativeAds.isEmpty()) {
                unitedNativeAdLoadCallback.onFailed(new RuntimeException("NO_FILL"));
            } else {
                unitedNativeAdLoadCallback.onSuccess(new ArrayList<>(nativeAds));
            }
            return;
        }

        // Each attempt uses a new NativeAd; only successful ones are wrapped and kept.
        final NativeAd nativeAd = new NativeAd(getApplicationContext());
        nativeAd.setAdUnitId(UNIT_ID_NATIVE);
        nativeAd.setAdListener(new SimpleAdListener() {
            @Override
            public void onAdLoaded() {
                // The ArrayList copy of the stack lists ads in push order, oldest first.
                nativeAds.push(new UnitedTornerelNativeAd(nativeAd));
                loadNextNativeAd(unitedNativeAdLoadCallback, retry);
            }

            @Override
            public void onAdFailedToLoad(AdError adError) {
                // The next request starts before the failed ad is destroyed; errors from destroy
                // are swallowed so they cannot break the chain.
                loadNextNativeAd(unitedNativeAdLoadCallback, retry - 1);
                try {
                    nativeAd.destroy();
                } catch (Exception ignored) {
                }
            }
        });
        nativeAd.loadAd();
    }
}
