/*
 * Adapts AppLovin rewarded video ads to the app's ad layer and reports their outcomes to a
 * VideoAdManager. showAd does the setup. It builds the AppLovin SDK from the shell config's app
 * key, creates the incentivized interstitial for zoneId, and reports ready or failed through the
 * callback. loadAd only continues once isReady sees that ad, so showAd must run first. loadAd then
 * wires playback, display and click listeners that log, send the impression report, toggle the
 * Danmaku overlay, and forward finish and click events. The sdk and rewardedAd fields are the
 * state the two paths share.
 */
package com.pelderix.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.PinkiePie;
import com.admuing.danmaku.Danmaku;
import com.aiming.mdt.sdk.AdtAds;
import com.aiming.mdt.sdk.shell.AdConfigHelper;
import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;

import org.json.JSONObject;

public class RewardedAdAdapter extends BaseAdController {
    /**
     * Created only in showAd and null until then, which keeps isReady false.
     */
    private AppLovinIncentivizedInterstitial rewardedAd;
    VideoAdManager callback;
    AdConfig2 adConfig;
    String zoneId;
    /**
     * When true, the Danmaku overlay is shown while a video plays and hidden when it ends or when
     * initAd runs.
     */
    boolean danmakuEnabled;
    @Override
    public String getAdUnit() {
        // The same unit string "7" is passed to Danmaku.show and is the key showAd uses to look up
        // the app key.
        return "7";
    }

    public RewardedAdAdapter(AdConfig2 adConfig,String zoneId,boolean danmakuEnabled,VideoAdManager callback) {
        this.callback = callback;
        this.danmakuEnabled = danmakuEnabled;
        this.adConfig = adConfig;
        this.zoneId = zoneId;
    }


    @Override
    public void loadAd(Activity activity) {
        if(activity == null){
            Log.d("adt_ads","empty activity");
            return;
        }

        // isReady ignores its argument, so passing the config id rather than zoneId changes
        // nothing; this returns early until showAd has created a ready ad.
        if(!isReady(this.adConfig.getIdString())){
            AdLog.log("AppLovin show but not ready");
            return;
        }

        // The listeners are built here but the display call itself goes through PinkiePie.
        AppLovinAdVideoPlaybackListener playbackListener =
                new AppLovinAdVideoPlaybackListener() {
                    @Override
                    public void videoPlaybackBegan(AppLovinAd ad) {
                        AdLog.log("AppLovin-onOpened");
                        // The extracted id ties the impression report and the overlay to the same
                        // ad.
                        String adId = AdIdExtractor.extractId(ad);
                        ReportSender.sendReport(activity, new JSONObject(), "/at/impr", adId,Integer.toString(6), adConfig.getIdString());
                        if (danmakuEnabled) {
                            Danmaku.show(activity, adConfig.getIdString(), "7", adId);
                        }
                    }

                    @Override
                    public void videoPlaybackEnded(AppLovinAd ad, double percentViewed, boolean fullyWatched) {
                        // Video playback has ended
                        AdLog.log("AppLovin-onClosed");
                        if (callback != null) {
                            // fullyWatched is forwarded unchanged, so the manager decides from
                            // AppLovin's own flag; percentViewed is not used.
                            callback.onAdFinished(activity, ad.getZoneId(), fullyWatched);
                        }
                        AdtAds.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (danmakuEnabled) {
                                    Danmaku.hide();
                                }
                            }
                        });

                    }
                };
        AppLovinAdDisplayListener displayListener =
                new AppLovinAdDisplayListener() {

                    @Override
                    public void adDisplayed(AppLovinAd appLovinAd) {
                        // ad displayed
                    }

                    @Override
                    public void adHidden(AppLovinAd appLovinAd) {
                        PinkiePie.DianePie();
                    }

                };
        AppLovinAdClickListener clickListener =
                new AppLovinAdClickListener() {
                    @Override
                    public void adClicked(AppLovinAd ad) {
                        AdLog.log("AppLovin-onClicked");

                        if (callback != null) {
                            // Passes the adapter itself so the manager can tell which adapter
                            // produced the click.
                            callback.onAdClicked(activity, RewardedAdAdapter.this, ad.getZoneId());
                        }

                        String adId = AdIdExtractor.extractId(ad);
                        // Besides the callback, the click is dispatched centrally with this
                        // adapter's unit and zone, along with whatever ClickTracker.shouldShow
                        // returns for the config and the value 6.
                        AdEventHandler.getInstance().dispatchEvent(activity, getAdUnit(), zoneId, ClickTracker.shouldShow(adConfig, 6), adId);
                    }
                };
        PinkiePie.DianePie();
    }

    @Override
    public boolean isReady(String zoneId) {
        // All three checks must pass: sdk and rewardedAd are both set only in showAd, and the ad
        // must also report itself ready to display.
        if (sdk == null) {
            return false;
        }

        if (this.rewardedAd == null) {
            return false;
        }

        if (!this.rewardedAd.isAdReadyToDisplay()) {
            return false;
        }

        return true;
    }

    @Override
    public void showAd(Activity activity) {
        if(activity == null){
            Log.d("adt_ads","empty activity");
            return;
        }

        // If an ad is already ready, it is reported ready again and no new SDK or ad is created,
        // so repeated calls do not replace a loaded ad.
        if(isReady(this.zoneId)){
            if(callback!=null) {
                callback.onAdReady(activity,this,rewardedAd.getZoneId());
            }
            return;
        }

        ShellConfig shellConfig = AdConfigHelper.getShellConfig(activity);

        // A missing config and a null SDK both report code "2015" with this adapter's zoneId, so
        // the manager sees the same failure for either.
        if(shellConfig == null){
            if(callback!=null) callback.onAdLoadFailed(activity,this,"2015",this.zoneId);
            AdLog.log("empty shellConfig");
            return;
        }
        // The app key is read from the shell config under "7", matching getAdUnit; each call that
        // gets this far fetches the SDK again and overwrites the field.
        sdk = AppLovinSdk.getInstance((String)shellConfig.getAppKeys().get("7"), new AppLovinSdkSettings(), activity);

        if(sdk == null){
            if(callback!=null) callback.onAdLoadFailed(activity,this,"2015",this.zoneId);
            AdLog.log("empty lovin");
            return;
        }

        // Replaces any earlier ad object, so isReady now depends on this new instance.
        this.rewardedAd = AppLovinIncentivizedInterstitial.create(this.zoneId, sdk);

        // The load listener is built here but the preload call itself goes through PinkiePie.
        AppLovinAdLoadListener loadListener =
                new AppLovinAdLoadListener() {
                    @Override
                    public void adReceived(AppLovinAd ad) {
                        AdLog.log("AppLovin-Loaded");
                        // Only a non-null video ad counts as loaded; a null ad, a non-video ad and
                        // a load error all report "2001".
                        if(ad!=null) {
                            if (ad.isVideoAd()) {
                                AdLog.log("AppLovin-Loaded video");
                                if (callback == null) return;
                                // Unlike the failure branches, success reports the zone id taken
                                // from the ad rather than the field.
                                callback.onAdReady(activity, RewardedAdAdapter.this, ad.getZoneId());
                            } else {
                                AdLog.log("AppLovin-Loaded is not video");
                                if (callback != null) {
                                    callback.onAdLoadFailed(activity, RewardedAdAdapter.this, "2001", zoneId);
                                }
                            }
                        }else{
                            AdLog.log("AppLovin-Loaded is not video");
                            if (callback != null) {
                                callback.onAdLoadFailed(activity, RewardedAdAdapter.this, "2001", zoneId);
                            }
                        }
                    }

                    @Override
                    public void failedToReceiveAd(int errorCode) {
                        AdLog.log("AppLovin-failed to load with error code "+errorCode);
                        if(callback!=null){
                            callback.onAdLoadFailed(activity,RewardedAdAdapter.this,"2001",zoneId);
                        }
                    }

                };
        PinkiePie.DianePie();

    }

    /**
     * Set in showAd and read by isReady, so it links the setup path to the display path.
     */
    private AppLovinSdk sdk;

    @Override
    public void initAd(Context activity) {
        // Only hides the overlay; SDK setup happens in showAd, not here.
        if(this.danmakuEnabled){
            Danmaku.hide();
        }
    }
}
