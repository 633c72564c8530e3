/*
 * Wraps a com.facebook.ads NativeAd as a native ad for NativeAdManager. loadAd creates the
 * NativeAd on the UI thread and registers this object as its listener. The SDK callbacks then fill
 * adInfo and call notifyLoaded, or report onError, and clicks are forwarded as reportClick.
 * createNativeView wraps the same NativeAd in a FacebookNativeView, and release destroys it.
 */
package com.pelderix.ads;

import android.content.Context;

import com.PinkiePie;
import com.aiming.mdt.sdk.AdtAds;
import com.aiming.mdt.sdk.ad.nativead.INativeViewEvent;
import com.aiming.mdt.sdk.bean.AdInfo;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;

public class FacebookNativeEvent extends BaseNativeAdapter implements NativeAdListener {

    private NativeAd nativeAd;

    private Context context;

    private AdConfig2 adUnit;

    private String placementId3;

    public FacebookNativeEvent(Context context, AdConfig2 adUnit, String placementId3, NativeAdManager manager) {
        super(manager);
        this.context = context;
        this.adUnit = adUnit;
        this.placementId3 = placementId3;
    }

    @Override
    public void loadAd() {
        // Clears the shared loading flag before the asynchronous request starts.
        loading.set(false);
        // NativeAd is created and wired inside a UI-thread runnable, and any Throwable there is
        // reported to the manager as "2001" rather than thrown.
        AdtAds.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    nativeAd = new NativeAd(context, placementId3);
                    nativeAd.setAdListener(FacebookNativeEvent.this);
                    PinkiePie.DianePie();
                } catch (Throwable t) {
                    manager.onError(FacebookNativeEvent.this, "2001");
                }
            }
        });
    }

    @Override
    public String getAdUnit() {
        // "2" matches the type 2 that onAdLoaded sets on adInfo.
        return "2";
    }

    @Override
    public void onLoggingImpression(Ad ad) {
    }

    @Override
    public void onMediaDownloaded(Ad ad) {
    }

    @Override
    public void onAdLoaded(Ad ad) {
        adInfo = new AdInfo();
        // Text is read from the field set in loadAd; the Ad argument is not used.
        adInfo.setDesc(nativeAd.getAdBodyText());
        adInfo.setType(2);
        adInfo.setCallToActionText(nativeAd.getAdCallToAction());
        adInfo.setTitle(nativeAd.getAdHeadline());
        manager.notifyLoaded(this);
    }

    @Override
    public void onError(Ad ad, AdError error) {
        // The SDK message goes only to the log, and the manager always receives "2001".
        String errorMsg = "facebook" + " status : " + error.getErrorMessage();
        manager.onError(this, "2001");
        AdLog.info(errorMsg);
    }

    @Override
    public void onAdClicked(Ad ad) {
        manager.reportClick(this);
    }

    @Override
    public INativeViewEvent createNativeView(Context context) {
        // Destroys any earlier view before wrapping nativeAd in a new one.
        if (nativeView != null) {
            nativeView.destroy();
        }
        nativeView = new FacebookNativeView(context, nativeAd);
        return nativeView;
    }

    @Override
    public void release() {
        // nativeAd stays null until the runnable posted by loadAd has run.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
    }
}
