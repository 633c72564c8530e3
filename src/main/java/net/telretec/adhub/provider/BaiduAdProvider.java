/*
 * Adapts the duapps ad SDK for picture interstitials and native ad lists. onApplicationCreate
 * starts the SDK with text read from an asset, and onActivityCreate creates the one
 * InterstitialAd. Each load or show then installs a fresh listener on it that reports to its
 * callback at most once. Native requests go through ADUtil, which keeps one loader per place id
 * for the whole process, shares a request among concurrent callers and hands each caller its own
 * shuffled copy of the latest list. Rewarded-video calls use the inherited video-interstitial
 * defaults, which report failure.
 */
package net.telretec.adhub.provider;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.SparseArray;

import com.PinkiePie;
import com.duapps.ad.AdError;
import com.duapps.ad.InterstitialAd;
import com.duapps.ad.InterstitialListener;
import com.duapps.ad.base.DuAdNetwork;
import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.ad.list.AdListArrivalListener;
import com.duapps.ad.list.DuNativeAdsManager;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

import net.telretec.adhub.callback.UnitedAdLoadCallback;
import net.telretec.adhub.callback.UnitedAdShowCallback;
import net.telretec.adhub.callback.UnitedNativeAdLoadCallback;
import net.telretec.adhub.nativ.UnitedBaiduNativeAd;
import net.telretec.adhub.nativ.UnitedNativeAd;

public final class BaiduAdProvider extends DefaultAdProvider {
    private boolean initialized;
    private InterstitialAd interstitialPicAd;

    /**
     * Copies the whole asset into memory in 4096-byte chunks until read returns -1; toString
     * decodes with the platform default charset. Errors on close are ignored, while an IOException
     * from open or read reaches the caller.
     */
    private String getBaiduAdConfig(Context context) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        BufferedInputStream inputStream = new BufferedInputStream(context.getAssets().open("baidu_ad_json.txt"));
        int length;
        byte[] by = new byte[4096];
        while ((length = inputStream.read(by)) > 0) {
            outputStream.write(by, 0, length);
        }
        outputStream.flush();
        try {
            inputStream.close();
        } catch (Exception e) {
        }
        try {
            outputStream.close();
        } catch (Exception e) {
        }
        return outputStream.toString();
    }

    private void init(Activity activity) {
        // Until this runs, interstitialPicAd is null, so the ready check, load and show need
        // onActivityCreate to have been called.
        interstitialPicAd = new InterstitialAd(activity, 156606, InterstitialAd.Type.SCREEN);
    }

    @Override
    public boolean isInterstitialPicAdReady() {
        return interstitialPicAd.isReadyToShow();
    }

    @Override
    public boolean isRewardedVideoAdReady(int slot) {
        // The inherited check returns false.
        return isInterstitialVideoAdReady();
    }

    @Override
    public void loadInterstitialPicAd(final UnitedAdLoadCallback unitedAdLoadCallback) {
        // Replaces any listener set by an earlier load or show, so only the newest callback on
        // this ad is told anything.
        interstitialPicAd.setInterstitialListener(new InterstitialListener() {
            // Held in a field so it can be cleared after the first report; a later onAdReceive or
            // onAdFail is then ignored.
            UnitedAdLoadCallback callback = unitedAdLoadCallback;

            @Override
            public void onAdReceive() {
                if (callback != null) {
                    callback.onSuccess();
                    callback = null;
                }
            }

            @Override
            public void onAdPresent() {

            }

            @Override
            public void onAdDismissed() {

            }

            @Override
            public void onAdFail(int errorCode) {
                if (callback != null) {
                    callback.onFailed(new RuntimeException(String.valueOf(errorCode)));
                    callback = null;
                }
            }

            @Override
            public void onAdClicked() {

            }
        });
        PinkiePie.DianePie();
    }

    @Override
    public void loadNativeAd(final UnitedNativeAdLoadCallback unitedNativeAdLoadCallback, int count, boolean reload) {
        // count and reload are ignored; calls for the same place id share one loader in ADUtil.
        ADUtil.loadBaiduNativeAdsWithCache(getApplicationContext(), 156608, new AdListArrivalListener() {
            @Override
            public void onAdError(AdError adError) {
                unitedNativeAdLoadCallback.onFailed(new RuntimeException(adError.getErrorMessage()));
            }

            @Override
            public void onAdLoaded(List<NativeAd> list) {
                // A null or empty list goes through onAdError with code -1 and message not_fill,
                // so the caller sees a failure rather than an empty success.
                if (list == null || list.isEmpty()) {
                    onAdError(new AdError(-1, "not_fill"));
                    return;
                }

                Stack<UnitedNativeAd> nativeAds = new Stack<>();
                for (int i = 0; i < list.size(); i++) {
                    NativeAd nativeAd = list.get(i);
                    nativeAds.push(new UnitedBaiduNativeAd(nativeAd));
                }
                unitedNativeAdLoadCallback.onSuccess(nativeAds);
            }
        });
    }

    @Override
    public void loadRewardedVideoAd(UnitedAdLoadCallback callback, int slot) {
        // The inherited loadInterstitialVideoAd fails the callback with "stub".
        loadInterstitialVideoAd(callback);
    }

    @Override
    public void onActivityCreate(Activity activity) {
        if (!initialized) {
            initialized = true;
            init(activity);
        }
    }

    @Override
    public void onApplicationCreate(Application application) {
        super.onApplicationCreate(application);
        try {
            // If the asset cannot be read, the exception is only printed and DuAdNetwork.init is
            // skipped.
            DuAdNetwork.init(application, getBaiduAdConfig(application));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showInterstitialPicAd(final UnitedAdShowCallback unitedAdShowCallback) {
        // Takes over the ad's listener, so a load still waiting on the listener from
        // loadInterstitialPicAd will not hear its result.
        interstitialPicAd.setInterstitialListener(new InterstitialListener() {
            private boolean rewarded;
            UnitedAdShowCallback callback = unitedAdShowCallback;

            @Override
            public void onAdReceive() {

            }

            @Override
            public void onAdPresent() {

            }

            @Override
            public void onAdDismissed() {
                if (callback != null) {
                    callback.onAdClose(rewarded);
                    callback = null;
                }
            }

            @Override
            public void onAdFail(int errorCode) {
                if (callback != null) {
                    callback.onShowFailed(new RuntimeException(String.valueOf(errorCode)));
                    callback = null;
                }
            }

            @Override
            public void onAdClicked() {
                // Any click marks the show rewarded, and that flag is what onAdDismissed reports.
                rewarded = true;
                if (callback != null) {
                    callback.onAdClick();
                }
            }
        });
        PinkiePie.DianePie();
    }

    @Override
    public void showRewardedVideoAd(UnitedAdShowCallback callback, int slot) {
        // The inherited showInterstitialVideoAd reports onShowFailed with "stub".
        showInterstitialVideoAd(callback);
    }

    static class ADUtil {
        /**
         * Static, so one loader per place id lives for the process and keeps the context from the
         * first call for that id.
         */
        private static SparseArray<BaiduAdLoader> baiduNativeAdCache = new SparseArray<BaiduAdLoader>();

        public static void loadBaiduNativeAdsWithCache(Context context, int adPlaceId, AdListArrivalListener listener) {
            BaiduAdLoader loader = baiduNativeAdCache.get(adPlaceId);
            if (loader == null) {
                loader = new BaiduAdLoader(context, adPlaceId);
                baiduNativeAdCache.put(adPlaceId, loader);
            }
            loader.push(listener);
        }

        static class BaiduAdLoader implements AdListArrivalListener {
            /**
             * loading stops a second request while one is in flight; result keeps the last
             * successful list and an error does not clear it.
             */
            private boolean loading;
            private List<NativeAd> result;
            private Stack<AdListArrivalListener> adListArrivalListeners = new Stack<>();
            private DuNativeAdsManager duNativeAdsManager;

            BaiduAdLoader(Context context, int adPlaceId) {
                duNativeAdsManager = new DuNativeAdsManager(context, adPlaceId, 10);
                duNativeAdsManager.setListener(this);
            }

            public boolean isLoading() {
                return loading;
            }

            public void load() {
                // A cached list goes at once to every queued listener, including the one just
                // pushed, and a new request still starts. A caller after an earlier success gets
                // the old list now; the fresh result only replaces result unless more listeners
                // arrive meanwhile.
                if (result != null) {
                    onAdLoaded(result);
                }
                if (!loading) {
                    loading = true;
                    PinkiePie.DianePie();
                }
            }

            @Override
            public void onAdError(AdError adError) {
                loading = false;
                // Listeners come off index 0, oldest first, and each is told once.
                while (!adListArrivalListeners.isEmpty()) {
                    AdListArrivalListener item = adListArrivalListeners.remove(0);
                    item.onAdError(adError);
                }
            }

            @Override
            public void onAdLoaded(List<NativeAd> list) {
                result = list;
                loading = false;

                while (!adListArrivalListeners.isEmpty()) {
                    // Each listener gets its own shuffled copy, so callers see different orders
                    // and the stored result keeps its order.
                    Stack<NativeAd> nativeAds = new Stack<>();
                    nativeAds.addAll(list);
                    Collections.shuffle(nativeAds);

                    AdListArrivalListener item = adListArrivalListeners.remove(0);
                    item.onAdLoaded(nativeAds);
                }
            }

            void push(AdListArrivalListener listener) {
                adListArrivalListeners.push(listener);
                load();
            }
        }
    }
}
