package com.applovin.nativeAds;

import java.util.List;

/**
 * Stand-in for AppLovin's native ad load listener, which no registry serves here.
 */
public interface AppLovinNativeAdLoadListener {
    void onNativeAdsLoaded(List<AppLovinNativeAd> nativeAds);

    void onNativeAdsFailedToLoad(int errorCode);
}
