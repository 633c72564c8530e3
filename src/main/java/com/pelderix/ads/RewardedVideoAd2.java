/*
 * Wraps Chartboost rewarded video behind the BaseAdController interface and reports its events to
 * a VideoAdManager. showAd registers Chartboost with the activity and installs a RewardedListener
 * delegate. It then either reports readiness at once or starts caching. loadAd plays an already
 * cached video, or reports failure code "2007". The delegate's callbacks report readiness, clicks,
 * impressions and failures, and on close whether the reward was earned. The delegate sets adId
 * when a video caches, and the click and impression reports read it.
 */
package com.pelderix.ads;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.admuing.danmaku.Danmaku;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;

import org.json.JSONObject;

public class RewardedVideoAd2 extends BaseAdController {

    private VideoAdManager listener;
    private AdConfig2 config;
    private String adId;
    private String placement;
    private boolean danmakuEnabled;

    public RewardedVideoAd2(AdConfig2 config, String placement, VideoAdManager listener) {
        this.listener = listener;
        this.config = config;
        // A null or empty placement becomes "Default", so every Chartboost call gets a non-empty
        // location.
        this.placement =  (TextUtils.isEmpty(placement) ? "Default" : placement);
        this.danmakuEnabled = config.isAdMuting();
    }

    @Override
    public String getAdUnit() {
        return "11";
    }

    @Override
    public void loadAd(Activity activity) {
        if (activity != null) {
            // Plays only a video Chartboost has already cached; otherwise it reports "2007"
            // without starting a cache.
            if (Chartboost.hasRewardedVideo(this.placement)) {
                Chartboost.showRewardedVideo(this.placement);
            } else {
                VideoAdManager videoAdManager = this.listener;
                if (videoAdManager != null) {
                    videoAdManager.onAdLoadFailed(activity, this, "2007", this.placement);
                }
            }
        } else {
            Log.d("adt_ads", "empty activity");
        }
    }

    @Override
    public boolean isReady(String placementId) {
        // The placementId argument is ignored; readiness is checked for this instance's own
        // placement.
        boolean hasRewardedVideo = Chartboost.hasRewardedVideo(this.placement);
        return hasRewardedVideo;
    }

    @Override
    public void showAd(Activity activity) {
        // A null or finishing activity is reported as failure "2018" instead of being registered
        // with Chartboost.
        if (activity != null && !activity.isFinishing()) {
            Chartboost.onCreate(activity);
            Chartboost.onStart(activity);
            // The delegate is set before caching so that didCacheRewardedVideo reaches this
            // instance; each call installs a fresh delegate whose reward flag starts false.
            Chartboost.setDelegate(new RewardedListener(activity));
            if (!Chartboost.hasRewardedVideo(this.placement)) {
                Chartboost.cacheRewardedVideo(this.placement);
            } else {
                this.listener.onAdReady(activity, this, this.placement);
            }
        } else {
            this.listener.onAdLoadFailed(activity, this, "2018", this.placement);
        }
    }

    @Override
    public void initAd(Context context) {
        if (this.danmakuEnabled) {
            Danmaku.hide();
        }
    }

    private class RewardedListener extends ChartboostDelegate {
        private Context appContext;
        /**
         * Becomes true only in didCompleteRewardedVideo, so a video closed early is reported at
         * close as not rewarded.
         */
        private boolean rewardGranted;

        private RewardedListener(Context context) {
            super();
            if (RewardedVideoAd2.this.listener != null) {
                // When there is no listener, appContext stays null, and the report calls below
                // receive null.
                this.appContext = context.getApplicationContext();
            }
        }

        public void didCacheRewardedVideo(String location) {
            if (RewardedVideoAd2.this.listener != null) {
                RewardedVideoAd2.this.listener.onAdReady(this.appContext, RewardedVideoAd2.this, location);
            }
            // adId is derived from the placement only after a cache callback, so reports sent
            // before one carry null.
            RewardedVideoAd2.this.adId = StringUtil2.extractReferrer(RewardedVideoAd2.this.placement);
        }

        public void didClickRewardedVideo(String location) {
            if (RewardedVideoAd2.this.listener != null) {
                RewardedVideoAd2.this.listener.onAdClicked(this.appContext, RewardedVideoAd2.this, location);
            }
            // Beyond the listener, the click goes to AdEventHandler with ad unit "11", the
            // placement, the ClickTracker.shouldShow result and adId.
            AdEventHandler.getInstance().dispatchEvent(this.appContext, RewardedVideoAd2.this.getAdUnit(), RewardedVideoAd2.this.placement, Boolean.valueOf(ClickTracker.shouldShow(RewardedVideoAd2.this.config, 3)), RewardedVideoAd2.this.adId);
        }

        public void didCloseRewardedVideo(String location) {
            if (RewardedVideoAd2.this.listener != null) {
                RewardedVideoAd2.this.listener.onAdFinished(this.appContext, location, this.rewardGranted);
            }
        }

        public void didCompleteRewardedVideo(String location, int reward) {
            this.rewardGranted = true;
        }

        public void didDismissRewardedVideo(String location) {
        }

        public void didDisplayRewardedVideo(String location) {
            // Each display sends an impression to "/at/impr" with an empty JSON body; the Danmaku
            // overlay appears only when config enabled it.
            AdReporter.sendReport(this.appContext, new JSONObject(), "/at/impr", RewardedVideoAd2.this.adId, Integer.toString(8), RewardedVideoAd2.this.config.getAdUnit());
            if (RewardedVideoAd2.this.danmakuEnabled) {
                Danmaku.show(this.appContext, RewardedVideoAd2.this.config.getAdUnit(), "11", RewardedVideoAd2.this.adId);
            }
        }

        public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
            if (RewardedVideoAd2.this.listener == null) {
                return;
            }
            // The Chartboost error's enum name becomes the failure code string.
            RewardedVideoAd2.this.listener.onAdLoadFailed(this.appContext, RewardedVideoAd2.this, error.name(), location);
        }

        public boolean shouldDisplayRewardedVideo(String location) {
            // Chartboost may always display a ready video.
            return true;
        }
    }
}
