package net.telretec.adhub.nativ;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

import net.telretec.adhub.view.UnitedNativeAdMediaView;

/**
 * Because bindView does nothing, code that shows native ads has to test for this type and build
 * the AdMob view from getNativeAd().
 */
public class UnitedAdMobNativeAd extends UnitedNativeAd {

    /**
     * This same object has to go to the UnifiedNativeAdView for clicks and impressions to count.
     */
    private final UnifiedNativeAd nativeAd;

    public UnitedAdMobNativeAd(UnifiedNativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    /**
     * AdMob ads must be shown in a UnifiedNativeAdView, which the holder builds around this ad.
     */
    public UnifiedNativeAd getNativeAd() {
        return nativeAd;
    }

    /**
     * This overload does nothing; AdMob ads are bound through getNativeAd() instead.
     */
    @Override
    public void bindView(View nativeView, int layoutId,
                         TextView title, ImageView icon,
                         TextView desc, ImageView image,
                         TextView action, TextView adTag,
                         Button actionButton, TextView price,
                         UnitedNativeAdMediaView mediaView) {
    }
}
