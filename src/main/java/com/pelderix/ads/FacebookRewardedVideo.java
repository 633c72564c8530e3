/*
 * Wraps one Facebook rewarded-video placement behind the BaseAdController contract and reports
 * outcomes to a VideoAdManager. The constructor and initAd each build a RewardedVideoAd and attach
 * a FacebookRewardedVideoListener that forwards SDK events to the same callback; initAd first
 * destroys any earlier instance. loadAd and showAd post their work to the UI thread and branch on
 * isReady, which asks the current instance whether an ad is loaded. Failures reach the manager
 * with the fixed code "2001".
 */
package com.pelderix.ads;

import android.app.Activity;
import android.content.Context;

import com.PinkiePie;
import com.aiming.mdt.sdk.AdtAds;
import com.facebook.ads.RewardedVideoAd;

public class FacebookRewardedVideo extends BaseAdController {
    private RewardedVideoAd rewardedVideoAd;
    /**
     * Package-visible, as is callback, so FacebookRewardedVideoListener can read both when
     * forwarding events.
     */
    String placementId;
    VideoAdManager callback;
    private boolean enabled;

    public FacebookRewardedVideo(Context context, String placementId, boolean enabled, VideoAdManager callback) {
        this.callback = callback;
        this.enabled = enabled;
        this.placementId = placementId;
        AdLog.d("Facebook RewardedVideoAd mPId=" + this.placementId);
        // The ad and its listener are created here and again in initAd, so every later call works
        // on the current instance.
        this.rewardedVideoAd = new RewardedVideoAd(context, this.placementId);
        this.rewardedVideoAd.setAdListener(new FacebookRewardedVideoListener(this, context));
    }

    @Override
    public void initAd(Context context) {
        // A fresh instance replaces the destroyed one, so isReady and showAd use a live ad.
        if (this.rewardedVideoAd != null) {
            this.rewardedVideoAd.destroy();
        }
        this.rewardedVideoAd = new RewardedVideoAd(context, this.placementId);
        this.rewardedVideoAd.setAdListener(new FacebookRewardedVideoListener(this, context));
    }

    @Override
    public boolean isReady(String str) {
        // The argument is ignored; a null instance yields false, otherwise readiness comes only
        // from isAdLoaded.
        boolean noAd = true;
        if (this.rewardedVideoAd != null) {
            noAd = false;
        }
        if (noAd) {
            return false;
        }
        return this.rewardedVideoAd.isAdLoaded();
    }

    @Override
    public String getAdUnit() {
        return "2";
    }

    @Override
    public void loadAd(Activity activity) {
        // Posting to the UI thread means the callback runs there, after loadAd has already
        // returned.
        AdtAds.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isReady(placementId)) {
                    PinkiePie.DianePieNull();
                } else {
                    // nothing loaded yet: report failure code 2001
                    callback.onAdLoadFailed(activity, FacebookRewardedVideo.this, "2001", placementId);
                }
            }
        });
    }

    @Override
    public void showAd(Activity activity) {
        AdtAds.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // With no instance there is nothing to query, so this is reported as a load
                    // failure and the runnable stops.
                    if (rewardedVideoAd == null) {
                        callback.onAdLoadFailed(activity, FacebookRewardedVideo.this, "2001", placementId);
                        return;
                    }
                    AdLog.d("Facebook RewardedVideoAd start load");
                    if (!isReady(placementId)) {
                        PinkiePie.DianePie();
                        return;
                    }
                    // an ad is already loaded: report it as ready right away
                    AdLog.d("Facebook RewardedVideoAd onAdLoaded()");
                    if (callback != null) {
                        callback.onAdReady(activity, FacebookRewardedVideo.this, placementId);
                    }
                } catch (Throwable e) {
                    callback.onAdLoadFailed(activity, FacebookRewardedVideo.this, "2001", placementId);
                }
            }
        });
    }
}
