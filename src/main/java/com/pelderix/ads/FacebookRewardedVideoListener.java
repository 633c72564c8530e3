/*
 * Receives Facebook rewarded-video SDK events for one FacebookRewardedVideo and relays them to
 * that controller's VideoAdManager, passing the stored Context and the controller's placementId.
 * Load, error, click and completion events are forwarded only when the callback is non-null;
 * impression and close events are just logged.
 */
package com.pelderix.ads;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAdListener;

class FacebookRewardedVideoListener implements RewardedVideoAdListener {
    /**
     * Callback and placementId are read through this reference at event time, not captured at
     * construction.
     */
    final FacebookRewardedVideo outer;

    FacebookRewardedVideoListener(FacebookRewardedVideo outer, Context context) {
        this.outer = outer;
        this.context = context;
    }

    final Context context;

    public void onAdLoaded(Ad ad) {
        AdLog.d("Facebook RewardedVideoAd onAdLoaded()");
        if (this.outer.callback != null) {
            this.outer.callback.onAdReady(this.context, this.outer, this.outer.placementId);
        }
    }

    public void onError(Ad ad, AdError adError) {
        // The SDK's message and code are only logged; the manager always receives 2001.
        AdLog.d("Facebook RewardedVideoAd failed message :" + adError.getErrorMessage() + "-ErrorCode=" + adError.getErrorCode());
        if (this.outer.callback != null) {
            this.outer.callback.onAdLoadFailed(this.context, this.outer, "2001", this.outer.placementId);
        }
    }

    public void onAdClicked(Ad ad) {
        AdLog.d("Facebook RewardedVideoAd onAdClicked()");
        if (this.outer.callback != null) {
            this.outer.callback.onAdClicked(this.context, this.outer, this.outer.placementId);
        }
    }

    public void onLoggingImpression(Ad ad) {
        AdLog.d("Facebook RewardedVideoAd onLoggingImpression()");
    }

    public void onRewardedVideoClosed() {
        AdLog.d("Facebook RewardedVideoAd onRewardedVideoClosed()");
    }

    public void onRewardedVideoCompleted() {
        AdLog.d("Facebook RewardedVideoAd onRewardedVideoCompleted()");
        if (this.outer.callback != null) {
            // The only onAdFinished call here, always with true.
            this.outer.callback.onAdFinished(this.context, this.outer.placementId, true);
        }
    }
}
