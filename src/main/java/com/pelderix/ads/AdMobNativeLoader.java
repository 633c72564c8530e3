/*
 * Adapts AdMob unified native ads to the shared native adapter contract. loadAd configures an
 * AdLoader builder with this object as the native-ad callback and an AdMobAdListener for failures.
 * When an ad arrives, onUnifiedNativeAdLoaded keeps it, fills adInfo with its headline, body and
 * call-to-action text, and tells the manager of success. createNativeView then wraps the kept ad
 * in a fresh view, and release tears down both the view and the ad.
 */
package com.pelderix.ads;

import android.content.Context;

import com.PinkiePie;
import com.aiming.mdt.sdk.ad.nativead.INativeViewEvent;
import com.aiming.mdt.sdk.bean.AdInfo;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

public class AdMobNativeLoader extends BaseNativeAdapter implements UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {
    private Context context;
    private UnifiedNativeAd nativeAd;
    private String adUnitId;
    private AdConfig2 config;

    public AdMobNativeLoader(Context context, AdConfig2 config, String unitId, NativeAdManager manager) {
        super(manager);
        this.config = config;
        this.context = context;
        this.adUnitId = unitId;
    }

    @Override
    public String getAdUnit() {
        // A fixed unit code; the manager logs a start event for any code other than "0", so every
        // start of this loader is logged with "1".
        return "1";
    }

    @Override
    public INativeViewEvent createNativeView(Context context) {
        // Only one view is held at a time, so the previous view is destroyed before it is replaced
        // and callers must not keep using it.
        if(nativeView != null){
            nativeView.destroy();
        }
        UnifiedNativeAdView admobNativeAdView = new UnifiedNativeAdView(context);
        nativeView = new AdmobNativeAdView(context,nativeAd,admobNativeAdView);
        return nativeView;
    }

    @Override
    public void release() {
        if(nativeView != null){
            nativeView.destroy();
        }
        if(nativeAd != null){
            nativeAd.destroy();
            // With adInfo cleared, the manager's ready and click hooks report code "2013" for this
            // adapter instead of passing ad data on.
            adInfo = null;
        }
    }

    @Override
    public void loadAd() {
        timedOut.set(false);
        // Without a context the builder cannot be made, so the manager gets code "2008" and
        // nothing else is set up.
        if(context == null){
            manager.onUnitFail(this,"2008");
            return;
        }
        AdLoader.Builder builder = new AdLoader.Builder(context.getApplicationContext(), adUnitId);
        builder.forUnifiedNativeAd(this);

        final NativeAdOptions adOptions = new NativeAdOptions.Builder()
                                        .setRequestMultipleImages(false)
                                        .build();
        builder.withNativeAdOptions(adOptions);
        builder.withAdListener(new AdMobAdListener(this)).build();
        new AdRequest.Builder().build();
        PinkiePie.DianePie();
    }

    @Override
    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
        nativeAd = unifiedNativeAd;
        // A new AdInfo is built for each loaded ad, so text from an earlier ad never carries over;
        // type is always set to 1.
        adInfo = new AdInfo();
        adInfo.setType(1);
        adInfo.setTitle(unifiedNativeAd.getHeadline());
        adInfo.setDesc(unifiedNativeAd.getBody());
        adInfo.setCallToActionText(unifiedNativeAd.getCallToAction());
        manager.onUnitSuccess(this);
    }

}
