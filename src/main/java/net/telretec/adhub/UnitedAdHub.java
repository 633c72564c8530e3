package net.telretec.adhub;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import net.telretec.adhub.callback.UnitedAdLoadCallback;
import net.telretec.adhub.callback.UnitedAdShowCallback;
import net.telretec.adhub.callback.UnitedNativeAdLoadCallback;
import net.telretec.adhub.nativ.UnitedNativeAd;
import net.telretec.adhub.provider.AdMobAdProvider;
import net.telretec.adhub.provider.AppLovinAdProvider;
import net.telretec.adhub.provider.BaiduAdProvider;
import net.telretec.adhub.provider.MIntegralAdProvider;
import net.telretec.adhub.provider.UnitedAdProvider;
import net.telretec.adhub.view.UnitedBannerAdView;

/**
 * 广告中心：按顺序逐个尝试各广告提供者。
 * Holds one provider per network the app numbers (12 AdMob, 4 AppLovin, 2 Baidu, 6 Mintegral) and
 * walks them in that order for every request, stopping at the first that succeeds.
 */
public final class UnitedAdHub {
    private static final String TAG = "UnitedAdHub";

    private static UnitedAdHub instance;

    /**
     * Banner type codes for UnitedBannerAdView, in the same order as the providers below.
     */
    private final int[] bannerAdPriority = {12, 4, 2, 6};

    /**
     * Index order here is the fallback order for every load and show. It must stay in step with
     * bannerAdPriority.
     */
    private final List<UnitedAdProvider> providers = new ArrayList<>();

    private UnitedAdHub() {
        providers.add(new AdMobAdProvider());
        providers.add(new AppLovinAdProvider());
        providers.add(new BaiduAdProvider());
        providers.add(new MIntegralAdProvider());
    }

    /**
     * The lazy singleton has no synchronization, so it is expected to be first called from the
     * main thread.
     */
    public static UnitedAdHub getInstance() {
        if (instance == null) {
            instance = new UnitedAdHub();
        }
        return instance;
    }

    /**
     * Must run before any other call: providers keep the application and start their SDKs here.
     */
    public void onApplicationCreate(Application application) {
        for (UnitedAdProvider provider : providers) {
            provider.onApplicationCreate(application);
        }
    }

    /**
     * Providers build their Activity-bound ad objects on the first call; until then their ready
     * checks may throw.
     */
    public void onActivityCreate(Activity activity) {
        for (UnitedAdProvider provider : providers) {
            provider.onActivityCreate(activity);
        }
    }

    public int[] getBannerAdPriority() {
        // The array itself is returned, so a caller writing into it changes the order for every
        // later caller.
        return bannerAdPriority;
    }

    public UnitedBannerAdView createBannerAd(Context context) {
        return new UnitedBannerAdView(context);
    }

    /**
     * Walks the same providers as showRewardedVideoAd. A true here means a show made right after
     * will find an ad.
     */
    public boolean isRewardedVideoAdReady(int levelId) {
        for (UnitedAdProvider provider : providers) {
            if (provider.isRewardedVideoAdReady(levelId)) {
                return true;
            }
        }
        return false;
    }

    public void loadRewardedVideoAd(UnitedAdLoadCallback unitedAdLoadCallback, int levelId) {
        loadNextRewardedVideoAd(unitedAdLoadCallback, levelId, 0);
    }

    /**
     * A failure moves to index + 1 and a success ends the chain, so the caller gets exactly one
     * answer; after the last provider fails it gets "All failed".
     */
    private void loadNextRewardedVideoAd(final UnitedAdLoadCallback unitedAdLoadCallback, final int levelId, final int index) {
        // With the four providers, index 4 ends the chain. This check also catches an empty list.
        if (index >= providers.size()) {
            unitedAdLoadCallback.onFailed(new Throwable("All failed"));
            return;
        }

        final UnitedAdProvider provider = providers.get(index);
        // Logged at error level on every attempt, not only on failures.
        Log.e(TAG, "loadRewardedVideoAd(" + index + "): " + provider.getClass().getSimpleName() + ", level: " + levelId);
        provider.loadRewardedVideoAd(new UnitedAdLoadCallback() {
            @Override
            public void onSuccess() {
                // The first success ends the chain; later providers are not asked.
                unitedAdLoadCallback.onSuccess();
            }

            @Override
            public void onFailed(Throwable throwable) {
                Log.e(TAG, provider.getClass().getSimpleName() + " rewarded video failed: " + throwable.getMessage());
                // The next provider is tried from inside this callback, on whatever thread the
                // failing provider called back on.
                loadNextRewardedVideoAd(unitedAdLoadCallback, levelId, index + 1);
            }
        }, levelId);
    }

    /**
     * Shows from the first provider that holds a loaded ad for this level; with none ready the
     * show fails at once.
     */
    public void showRewardedVideoAd(UnitedAdShowCallback unitedAdShowCallback, int levelId) {
        for (UnitedAdProvider provider : providers) {
            if (provider.isRewardedVideoAdReady(levelId)) {
                provider.showRewardedVideoAd(unitedAdShowCallback, levelId);
                return;
            }
        }
        // Also reached when no load has succeeded yet for this level.
        unitedAdShowCallback.onShowFailed(new RuntimeException("not ready"));
    }

    /**
     * count and useLocal are handed to each provider as given.
     */
    public void loadNativeAd(UnitedNativeAdLoadCallback unitedNativeAdLoadCallback, int count, boolean useLocal) {
        loadNextNativeAd(unitedNativeAdLoadCallback, count, useLocal, 0);
    }

    /**
     * The same failure chain as loadNextRewardedVideoAd, with count and useLocal passed unchanged
     * at every step.
     */
    private void loadNextNativeAd(final UnitedNativeAdLoadCallback unitedNativeAdLoadCallback, final int count,
                                  final boolean useLocal, final int index) {
        if (index >= providers.size()) {
            unitedNativeAdLoadCallback.onFailed(new Throwable("All failed"));
            return;
        }

        final UnitedAdProvider provider = providers.get(index);
        Log.e(TAG, "loadNativeAd(" + index + "): " + provider.getClass().getSimpleName());
        provider.loadNativeAd(new UnitedNativeAdLoadCallback() {
            @Override
            public void onSuccess(List<UnitedNativeAd> nativeAds) {
                // The list is passed on exactly as the provider gave it.
                unitedNativeAdLoadCallback.onSuccess(nativeAds);
            }

            @Override
            public void onFailed(Throwable throwable) {
                Log.e(TAG, provider.getClass().getSimpleName() + " native failed: " + throwable.getMessage());
                loadNextNativeAd(unitedNativeAdLoadCallback, count, useLocal, index + 1);
            }
        }, count, useLocal);
    }
}
