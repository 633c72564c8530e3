/*
 * Adapts the AppLovin SDK for video interstitials and native ads. A received interstitial is held
 * in interstitialVideoAd until one show consumes it, so readiness is just a null check. Native ads
 * are cached after the first successful load, and every later load is answered from that cache.
 * Other ad types fall back to DefaultAdProvider.
 */
package net.telretec.adhub.provider;

import android.app.Application;
import android.os.CountDownTimer;

import com.PinkiePie;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.nativeAds.AppLovinNativeAd;
import com.applovin.nativeAds.AppLovinNativeAdLoadListener;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinErrorCodes;
import com.applovin.sdk.AppLovinSdk;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import net.telretec.AppApplication;
import net.telretec.adhub.callback.UnitedAdLoadCallback;
import net.telretec.adhub.callback.UnitedAdShowCallback;
import net.telretec.adhub.callback.UnitedNativeAdLoadCallback;
import net.telretec.adhub.nativ.UnitedApplovinNativeAd;
import net.telretec.adhub.nativ.UnitedNativeAd;

/**
 * AppLovin 广告提供者。
 */

public final class AppLovinAdProvider extends DefaultAdProvider {
    /**
     * Set by adReceived and cleared by showInterstitialVideoAd.
     */
    private AppLovinAd interstitialVideoAd;
    /**
     * Null until the first native load succeeds and not cleared in this class afterwards, so count
     * and reload never trigger a fresh load.
     */
    private Stack<UnitedNativeAd> nativeAdCache;

    @Override
    public boolean isInterstitialVideoAdReady() {
        return interstitialVideoAd != null;
    }

    @Override
    public void loadInterstitialVideoAd(final UnitedAdLoadCallback unitedAdLoadCallback) {
        AppLovinSdk.getInstance(getApplicationContext()).getAdService();
        AppLovinAdSize size = AppLovinAdSize.INTERSTITIAL;
        AppLovinAdLoadListener listener = new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd appLovinAd) {
                interstitialVideoAd = appLovinAd;
                unitedAdLoadCallback.onSuccess();
            }

            @Override
            public void failedToReceiveAd(int i) {
                // The error code becomes the exception message; a code of 5 gives "5".
                unitedAdLoadCallback.onFailed(new RuntimeException(String.valueOf(i)));
            }
        };
        PinkiePie.DianePie();
    }

    @Override
    public void loadNativeAd(final UnitedNativeAdLoadCallback unitedNativeAdLoadCallback, int count, boolean reload) {
        Stack<UnitedNativeAd> cache = nativeAdCache;
        if(cache != null) {
            // A copy is handed out so a caller changing its list leaves the cache unchanged.
            unitedNativeAdLoadCallback.onSuccess(new ArrayList<UnitedNativeAd>(cache));
            return;
        }
        AppLovinSdk.getInstance(getApplicationContext()).getNativeAdService();
        final AppLovinNativeAdLoadListener listener = new AppLovinNativeAdLoadListener() {
            @Override
            public void onNativeAdsFailedToLoad(int errorCode) {
                String message;
                // Only the no-fill code gets a name; any other code, including the -1 used below,
                // is reported as its number.
                if (errorCode == AppLovinErrorCodes.NO_FILL) {
                    message = "NO_FILL";
                } else {
                    message = String.valueOf(errorCode);
                }
                unitedNativeAdLoadCallback.onFailed(new RuntimeException(message));
            }

            @Override
            public void onNativeAdsLoaded(final List<AppLovinNativeAd> nativeAds) {
                // A null list, an empty list or a null first entry all count as a failure with
                // code -1.
                if (nativeAds != null && !nativeAds.isEmpty() && nativeAds.get(0) != null) {
                    // Wrapping, caching and onSuccess run in a Runnable posted to the application
                    // handler, on that handler's thread.
                    AppApplication.getHandler().post(new Runnable() {
                        @Override
                        public void run() {

                            Stack<UnitedNativeAd> stack = new Stack<>();
                            for(int i=0; i< nativeAds.size(); i++) {
                                AppLovinNativeAd nativeAd = nativeAds.get(i);
                                stack.push(new UnitedApplovinNativeAd(nativeAd));
                            }
                            nativeAdCache = stack;
                            unitedNativeAdLoadCallback.onSuccess(new ArrayList<UnitedNativeAd>(nativeAdCache));
                        }
                    });

                } else {
                    onNativeAdsFailedToLoad(-1);
                }
            }
        };
        PinkiePie.DianePie();
    }

    @Override
    public void onApplicationCreate(Application application) {
        super.onApplicationCreate(application);
        // Calls super first so getApplicationContext works for the SDK calls in the other methods.
        AppLovinSdk.initializeSdk(application);
    }

    @Override
    public void showInterstitialVideoAd(final UnitedAdShowCallback unitedAdShowCallback) {
        if(interstitialVideoAd == null){
            unitedAdShowCallback.onShowFailed(new RuntimeException("not ready"));
            return;
        }
        // Mutable holder so the click listener and the timer, both anonymous classes, can share
        // one flag that a captured local boolean could not change.
        final Bool rewarded = new Bool();
        final AppLovinInterstitialAdDialog interstitialAd = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(getApplicationContext()), getApplicationContext());
        interstitialAd.setAdClickListener(new AppLovinAdClickListener() {
            @Override
            public void adClicked(AppLovinAd appLovinAd) {
                rewarded.value = true;
                unitedAdShowCallback.onAdClick();
                // A click marks the show rewarded and closes the dialog, but onAdClose is reported
                // only by the timer.
                if(interstitialAd.isShowing()) interstitialAd.dismiss();
            }
        });
        // 超时关闭
        CountDownTimer timer = new CountDownTimer(10000, 1000) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                // Runs ten seconds after start, whether or not the dialog was already closed, so
                // onAdClose is reported exactly once per show.
                if(interstitialAd.isShowing()) interstitialAd.dismiss();
                unitedAdShowCallback.onAdClose(rewarded.value);
            }
        };
        PinkiePie.DianePie();
        // The ad is consumed, so a second show before the next load fails with "not ready".
        interstitialVideoAd = null;
        timer.start();
    }

    class Bool{
        boolean value;
    }
}
