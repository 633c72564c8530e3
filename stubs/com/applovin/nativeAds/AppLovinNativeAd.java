package com.applovin.nativeAds;

import android.content.Context;

import com.applovin.sdk.AppLovinPostbackListener;

/**
 * Stand-in for AppLovin's native ad, which no registry serves here. The stand-in loads no ads, so
 * nothing implements it.
 */
public interface AppLovinNativeAd {
    String getTitle();

    String getDescriptionText();

    String getCtaText();

    String getIconUrl();

    String getImageUrl();

    String getVideoUrl();

    void trackImpression(AppLovinPostbackListener listener);

    void launchClickTarget(Context context);
}
