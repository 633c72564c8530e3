/*
 * Wraps an AppLovin interstitial behind the AdProvider interface. loadAd looks up the SDK with the
 * app key stored under "7". It then either takes a preloaded ad for the zone from AppLovinManager
 * or asks the ad service to load one, with this object as the load listener. It also builds the
 * dialog, whose click and playback listeners notify the listener, dispatch click events, send an
 * impression report and show or hide Danmaku. adReceived accepts an ad only when its zone matches,
 * and showAd needs isReady, which depends on state that loadAd and adReceived set, so loadAd must
 * run first.
 */
package com.pelderix.ads;

import android.content.Context;
import android.text.TextUtils;

import com.PinkiePie;
import com.admuing.danmaku.Danmaku;
import com.aiming.mdt.sdk.AdtAds;
import com.aiming.mdt.sdk.shell.AdConfigHelper;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdService;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;

import org.json.JSONObject;

public class AppLovinInterstitial extends AdProvider implements AppLovinAdLoadListener {

    /**
     * Set true by adReceived even when the ad is rejected, so readiness also needs a non-null ad
     * in isReady.
     */
    private boolean adLoaded = false;

    private AppLovinSdk sdk;
    private AppLovinInterstitialAdDialog dialog;
    private AppLovinAd ad;
    /**
     * Fixed at construction from spec.isAdMuting(); it gates Danmaku.show when playback begins and
     * Danmaku.hide when playback ends or getStartTime runs.
     */
    boolean videoEnabled;

    @Override
    public String getAdUnit() {
        return "7";
    }

    String zoneId;
    AdConfig adSpec;
    InterstitialAdImpl listener;

    public AppLovinInterstitial(AdConfig spec, String adId, InterstitialAdImpl listener) {
        super(listener);
        this.listener = listener;
        this.adSpec = spec;
        this.zoneId = adId;
        this.videoEnabled = spec.isAdMuting();
    }

    @Override
    public void loadAd(final Context context) {
        // Clearing both first keeps isReady false during the new load, so an ad from an earlier
        // load cannot be shown while this one is pending.
        adLoaded = false; // reset
        ad = null;
        if (context == null) {
            if (listener != null) {
                listener.reportError(this, "2008");
            }
            AdLog.log("Applovin interstitialAd empty context");
            return;
        }

        final ShellConfig config = AdConfigHelper.getShellConfig(context);
        if (config == null) {
            if (listener != null) {
                listener.reportError(this, "2009");
            }
            AdLog.log("empty shellConfig");
            return;
        }

        // The key in getAppKeys is the same "7" that getAdUnit returns; the map value is cast to
        // String.
        sdk = AppLovinSdk.getInstance((String) config.getAppKeys().get("7"), new AppLovinSdkSettings(context), context);
        if (sdk == null) {
            if (listener != null) {
                listener.reportError(this, "2009");
            }
            AdLog.log("empty Applovin interstitialAd");
            return;
        }

        AppLovinAdService adService = sdk.getAdService();
        // With a preloaded ad, adReceived runs synchronously here, before dialog is assigned
        // below, so isReady turns true only once loadAd has created the dialog.
        AppLovinAd hasAd = AppLovinManager.pollAd(zoneId);
        if (hasAd != null) {
            AdLog.log("has preloaded for applovin :" + zoneId);
            adReceived(hasAd);
        } else {
            adService.loadNextAdForZoneId(zoneId, this);
        }

        dialog = AppLovinInterstitialAd.create(sdk, context);
        dialog.setAdClickListener(new AppLovinAdClickListener() {
            @Override
            public void adClicked(AppLovinAd appLovinAd) {
                AdLog.log("AppLovin-interstitialad-onClicked");
                if (listener != null) {
                    listener.notifyClick(AppLovinInterstitial.this);
                }
                // The listener hears of the click before the event is dispatched; the extras come
                // from the clicked ad itself.
                String estrasJson = AdIdExtractor.extractId(appLovinAd);
                Production.getInstance().dispatchEvent(context, getAdUnit(), zoneId,
                        ClickTracker.shouldShow(adSpec, 3), estrasJson);
            }
        });

        dialog.setAdVideoPlaybackListener(new AppLovinAdVideoPlaybackListener() {
            @Override
            public void videoPlaybackBegan(AppLovinAd appLovinAd) {
                AdLog.log("AppLovin-onOpened");

                String estrasJson = AdIdExtractor.extractId(appLovinAd);
                // The impression is reported when video playback begins, not when showAd is
                // called.
                ReportSender.sendReport(context, new JSONObject(), "/at/impr", estrasJson,
                        Integer.toString(6), adSpec.getIdString());
                if (videoEnabled) {
                    Danmaku.show(context, adSpec.getIdString(), "7", estrasJson);
                }
            }

            @Override
            public void videoPlaybackEnded(AppLovinAd ad, double percentViewed, boolean fullyWatched) {
                AdLog.log("AppLovin-interstitial-onClosed");
                if (listener != null) {
                    listener.notifyClose();
                }
                // Hiding goes through AdtAds.runOnUiThread, while the matching show in
                // videoPlaybackBegan is called directly.
                AdtAds.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (videoEnabled) {
                            Danmaku.hide();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void adReceived(AppLovinAd ad) {
        adLoaded = true;
        AdLog.log("AppLovin-interstitialad-Loaded");
        // A null ad or a zone mismatch, e.g. zoneId "abc" with an ad from zone "xyz", reports
        // "2001" and leaves this.ad null.
        if (ad == null || TextUtils.equals(zoneId, ad.getZoneId()) == false) {
            AdLog.log("AppLovin-interstitialad-Loaded is not video");
            if (listener != null) {
                listener.reportError(this, "2001");
            }
            return;
        }
        AdLog.log("AppLovin-interstitialad-Loaded video");
        this.ad = ad;

        if (listener != null) {
            listener.notifyReady(AppLovinInterstitial.this);
        }
    }

    @Override
    public void failedToReceiveAd(int errorCode) {
        AdLog.log("AppLovin-interstitial-failed to load with error code " + errorCode);
        if (listener != null) {
            listener.reportError(this, "2001");
        }
    }

    @Override
    public void getStartTime() {
        if (videoEnabled) {
            Danmaku.hide();
        }
    }

    @Override
    public void showAd(Context context) {
        if (context == null) {
            AdLog.log("Applovin-interstitialAd empty context");
            return;
        }
        if (isReady() == false) {
            if (listener != null) {
                listener.reportError(this, "2007");
            }
            AdLog.log("AppLovin not ready");
            return;
        }
        PinkiePie.DianePie();
        // Clearing the flag after display makes each loaded ad showable once; a second showAd
        // reports "2007" until a new loadAd delivers an ad.
        adLoaded = false;
        return;
    }

    @Override
    public boolean isReady() {
        // All four must hold: SDK and dialog from loadAd, ad and flag from an accepted adReceived.
        return sdk != null && ad != null && dialog != null && adLoaded == true;
    }

}
