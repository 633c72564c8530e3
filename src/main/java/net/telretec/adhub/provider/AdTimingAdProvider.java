/*
 * Adapts the AdTiming SDK to the UnitedAdProvider calls for interstitial and rewarded-video ads.
 * onActivityCreate runs init once, which starts the SDK and creates one VideoAd and one
 * InterstitialAd; their listeners are the only place where results reach callers. The load and
 * show methods only queue callbacks in four stacks and call PinkiePie.DianePie(). The listeners
 * later drain those stacks oldest first, so each queued callback hears one outcome per SDK event.
 * Picture interstitials share the video interstitial path.
 */
package net.telretec.adhub.provider;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.PinkiePie;
import com.aiming.mdt.AdtAds;
import com.aiming.mdt.Callback;
import com.aiming.mdt.interstitial.InterstitialAd;
import com.aiming.mdt.interstitial.InterstitialAdListener;
import com.aiming.mdt.video.VideoAd;
import com.aiming.mdt.video.VideoAdListener;

import java.util.Stack;

import net.telretec.adhub.callback.UnitedAdLoadCallback;
import net.telretec.adhub.callback.UnitedAdShowCallback;
import net.telretec.adhub.callback.UnitedNativeAdLoadCallback;

/**
 * AdTiming 广告提供者。
 */

public final class AdTimingAdProvider extends DefaultAdProvider {
    private static final String TAG = "AdTimingAdProvider";
    private boolean initialized;

    /**
     * The VideoAd and InterstitialAd below are built right away without waiting for the init
     * callback, whose result is only logged.
     */
    private void init(Activity activity){
        AdtAds.init(activity, "YOUR_ADTIMING_APP_KEY", new Callback() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "init succeed");
            }

            @Override
            public void onError(String errMsg) {
                Log.d(TAG, "failed: " + errMsg);
            }
        });

        rewardVideo = new VideoAd(activity, "4228", new VideoAdListener() {
            // Shared by every show of this one VideoAd: a click or onAdRewarded sets it, and
            // onAdClosed reads it and then resets it.
            boolean rewarded = false;
            @Override
            public void onAdReady() {
                Log.e(TAG, "videoAd onAdReady");
                // Stack.remove(0) takes the bottom element, so callbacks are told in push order;
                // pushing A then B notifies A, then B, and leaves the stack empty, so each load
                // callback hears one result.
                while(!rewardVideoLoadCallbackStack.isEmpty()){
                    rewardVideoLoadCallbackStack.remove(0).onSuccess();
                }
            }

            @Override
            public void onAdFailed(String s) {
                Log.e(TAG, "videoAd onAdFailed: " + s);
                // The one failure event goes to both pending loads and pending shows, draining
                // both stacks.
                Exception e = new RuntimeException(s);
                while(!rewardVideoLoadCallbackStack.isEmpty()){
                    rewardVideoLoadCallbackStack.remove(0).onFailed(e);
                }
                while(!rewardVideoShowCallbackStack.isEmpty()){
                    rewardVideoShowCallbackStack.remove(0).onShowFailed(e);
                }
            }

            @Override
            public void onAdClicked() {
                Log.e(TAG, "videoAd onAdClicked");
                // A click alone counts as rewarded. Show callbacks are iterated, not removed, so
                // they stay queued for onAdClosed.
                rewarded = true;
                for(UnitedAdShowCallback callback : rewardVideoShowCallbackStack){
                    callback.onAdClick();
                }
            }

            @Override
            public void onAdClosed(boolean b) {
                Log.e(TAG, "videoAd onAdClosed: " + b);
                // Callers get the SDK's flag b combined with the listener's own rewarded field,
                // which then starts over for the next show.
                rewarded = rewarded || b;
                while(!rewardVideoShowCallbackStack.isEmpty()){
                    rewardVideoShowCallbackStack.remove(0).onAdClose(rewarded);
                }
                rewarded = false;
            }

            @Override
            public void onAdRewarded() {
                Log.e(TAG, "videoAd onAdRewarded");
                rewarded = true;
            }
        });

        interstitialAd = new InterstitialAd(activity, "3014", new InterstitialAdListener() {
            // Set only by a click, so an interstitial reports rewarded only if it was clicked
            // before closing.
            private boolean rewarded;
            @Override
            public void onAdReady() {
                Log.e(TAG, "interstitialAd onAdReady");
                while(!interstitialLoadCallbackStack.isEmpty()){
                    interstitialLoadCallbackStack.remove(0).onSuccess();
                }
            }

            @Override
            public void onAdFailed(String s) {
                Log.e(TAG, "interstitialAd  onAdFailed: " + s);
                Exception e = new RuntimeException(s);
                while(!interstitialLoadCallbackStack.isEmpty()){
                    interstitialLoadCallbackStack.remove(0).onFailed(e);
                }
                while(!interstitialShowCallbackStack.isEmpty()){
                    interstitialShowCallbackStack.remove(0).onShowFailed(e);
                }

            }

            @Override
            public void onAdClicked() {
                Log.e(TAG, "interstitialAd onAdClicked");
                rewarded = true;
                for(UnitedAdShowCallback callback : interstitialShowCallbackStack){
                    callback.onAdClick();
                }
            }

            @Override
            public void onAdClosed() {
                Log.e(TAG, "interstitialAd onAdClosed");
                while(!interstitialShowCallbackStack.isEmpty()){
                    interstitialShowCallbackStack.remove(0).onAdClose(rewarded);
                }
                // Reset so the next interstitial starts unrewarded.
                rewarded = false;
            }
        });
    }

    /**
     * One queue per ad type and phase, filled by the public methods and drained by the listeners
     * built in init; field initializers create them at construction, before init runs.
     */
    private Stack<UnitedAdLoadCallback> interstitialLoadCallbackStack = new Stack<>();
    private Stack<UnitedAdShowCallback> interstitialShowCallbackStack = new Stack<>();
    private Stack<UnitedAdLoadCallback> rewardVideoLoadCallbackStack = new Stack<>();
    private Stack<UnitedAdShowCallback> rewardVideoShowCallbackStack = new Stack<>();

    /**
     * Assigned only in init, so the ready checks below need onActivityCreate to have run first.
     */
    private InterstitialAd interstitialAd;
    private VideoAd rewardVideo;

    @Override
    public boolean isInterstitialPicAdReady() {
        // Picture interstitials reuse the single InterstitialAd.
        return isInterstitialVideoAdReady();
    }

    @Override
    public boolean isInterstitialVideoAdReady() {
        return interstitialAd.isReady();
    }

    @Override
    public boolean isRewardedVideoAdReady(int slot) {
        // slot is ignored; there is one VideoAd.
        return rewardVideo.isReady();
    }

    @Override
    public void loadInterstitialPicAd(UnitedAdLoadCallback callback) {
        loadInterstitialVideoAd(callback);
    }

    @Override
    public void loadInterstitialVideoAd(UnitedAdLoadCallback callback) {
        // The contains check keeps a callback from being queued twice, so repeated loads with the
        // same callback still yield one onSuccess for it.
        if(!interstitialLoadCallbackStack.contains(callback)){
            interstitialLoadCallbackStack.push(callback);
        }
        PinkiePie.DianePie();
    }

    @Override
    public void loadNativeAd(UnitedNativeAdLoadCallback callback, int count, boolean reload) {
        // The callback is neither queued nor called here.
        PinkiePie.DianePie();
    }

    @Override
    public void loadRewardedVideoAd(UnitedAdLoadCallback callback, int slot) {
        if(!rewardVideoLoadCallbackStack.contains(callback)){
            rewardVideoLoadCallbackStack.push(callback);
        }
        PinkiePie.DianePie();
    }

    @Override
    public void onActivityCreate(Activity activity) {
        // The flag makes init run once per provider, on the first activity; later activities reuse
        // the ads created with that first one.
        if(!initialized){
            initialized = true;
            init(activity);
        }
    }

    @Override
    public void onApplicationCreate(Application application) {
        super.onApplicationCreate(application);

    }

    @Override
    public void showInterstitialPicAd(UnitedAdShowCallback callback) {
        showInterstitialVideoAd(callback);
    }

    @Override
    public void showInterstitialVideoAd(UnitedAdShowCallback callback) {
        // Duplicates are skipped as in the load methods; the callback then waits for the
        // InterstitialAd listener's click, close or failure event.
        if(!interstitialShowCallbackStack.contains(callback)){
            interstitialShowCallbackStack.push(callback);
        }
        PinkiePie.DianePie();
    }

    @Override
    public void showRewardedVideoAd(UnitedAdShowCallback callback, int slot) {
        // slot is ignored; the VideoAd listener answers the callback at close or failure.
        if(!rewardVideoShowCallbackStack.contains(callback)){
            rewardVideoShowCallbackStack.push(callback);
        }
        PinkiePie.DianePie();
    }
}
