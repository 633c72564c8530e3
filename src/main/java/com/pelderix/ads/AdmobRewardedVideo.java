/*
 * Adapts a rewarded video from the Google Mobile Ads SDK to the BaseAdController contract and
 * reports events for one placement to a VideoAdManager. showAd is the only place the ad instance
 * is created and its listener attached, so isReady is false and loadAd does nothing until showAd
 * has run once. The listener passes load, failure, click and close events to the callback. The
 * rewarded flag is cleared at each showAd, set when the video completes, and handed to
 * onAdFinished when the ad closes.
 */
package com.pelderix.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.PinkiePie;
import com.aiming.mdt.sdk.AdtAds;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class AdmobRewardedVideo extends BaseAdController {

    private RewardedVideoAd rewardedAd;
    private AdConfig2 config;
    VideoAdManager callback;
    String placementId4;
    boolean rewarded;
    public AdmobRewardedVideo(AdConfig2 u, String s, VideoAdManager c) {
        super();
        config = u;
        placementId4 = s;
        callback = c;
    }



    @Override
    public String getAdUnit(){
        return "1";
    }

    @Override
    public void loadAd(final Activity activity) {
        // Acts only when an ad is already loaded, so before showAd creates the instance this does
        // nothing.
        if (isReady(placementId4)) {
            PinkiePie.DianePie();
        }
    }

    @Override
    public boolean isReady(String instId) {
        // The instance is null until showAd creates it; after that, readiness is whatever the SDK
        // reports as loaded.
        if (rewardedAd == null) {
            return false;
        }
        return rewardedAd.isLoaded();

    }

    @Override
    public void initAd(Context context) {
        // Does nothing before showAd has created the instance. Afterwards it destroys that
        // instance with the given context, but the field keeps its reference.
        if (rewardedAd == null) {
            return;
        }
        rewardedAd.destroy(context);
    }

    @Override
    public void showAd(final Activity activity) {
        // Cleared on every call so an earlier completion cannot count for this ad; only
        // onRewardedVideoCompleted sets it back to true.
        rewarded = false;
        if (activity == null) {
            Log.d("adt_admobvideo_event", "empty activity");
            return;
        }

        // The instance and listener are built once and capture the activity from that first call,
        // so later calls reuse both and events keep reporting that first activity.
        if(rewardedAd == null) {
           rewardedAd = MobileAds.getRewardedVideoAdInstance(activity);
            rewardedAd.setRewardedVideoAdListener(new RewardedVideoAdListener(){

                @Override
                public void onRewarded(RewardItem rewardItem) {
                    AdLog.d("AdmobVideoEvent", "onRewarded");
                }

                @Override
                public void onRewardedVideoAdClosed() {
                    AdLog.d("AdmobVideoEvent", "onRewardedVideoAdClosed");
                    if(callback != null){
                        // Closing before the video completes leaves rewarded false, so the
                        // callback receives no reward for that showing.
                        callback.onAdFinished(activity, placementId4, rewarded);
                    }
                }

                @Override
                public void onRewardedVideoAdFailedToLoad(int i) {
                    AdLog.d("AdmobVideoEvent", "onRewardedVideoAdFailedToLoad--"+i);
                    if(callback != null){
                        // Every load failure is reported with the fixed code 2001; the SDK's error
                        // code i appears only in the log.
                        callback.onAdLoadFailed(activity, AdmobRewardedVideo.this, "2001", placementId4);
                    }
                }

                @Override
                public void onRewardedVideoAdLeftApplication() {
                    AdLog.d("AdmobVideoEvent", "onRewardedVideoAdLeftApplication");
                    if(callback != null){
                        callback.onAdClicked(activity, AdmobRewardedVideo.this, placementId4);
                    }
                }

                @Override
                public void onRewardedVideoAdLoaded() {
                    AdLog.d("AdmobVideoEvent", "onRewardedVideoAdLoaded");
                    if(callback != null){
                        callback.onAdReady(activity, AdmobRewardedVideo.this, placementId4);
                    }
                }

                @Override
                public void onRewardedVideoAdOpened() {
                    AdLog.d("AdmobVideoEvent", "onRewardedVideoAdOpened");
                }

                @Override
                public void onRewardedVideoStarted() {
                    AdLog.d("AdmobVideoEvent", "onRewardedVideoStarted");
                }

                @Override
                public void onRewardedVideoCompleted() {
                    AdLog.d("AdmobVideoEvent", "onRewardedVideoCompleted");
                    rewarded = true;
                }
            });
        }
        AdtAds.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // When an ad is already loaded, this reports onAdReady to the callback instead of
                // displaying it; otherwise the else branch runs and nothing is reported from here.
                if (isReady(placementId4)) {
                    if (callback != null) {
                        callback.onAdReady(activity, AdmobRewardedVideo.this, placementId4);
                    }
                } else {
                    AdLog.d("AdmobVideoEvent", "mPId=" + placementId4);
                    new AdRequest.Builder().build();
                    PinkiePie.DianePie();
                }


            }

        });
    }
}
