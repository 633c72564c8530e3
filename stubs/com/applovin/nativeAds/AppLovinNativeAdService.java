package com.applovin.nativeAds;

/**
 * Stand-in for AppLovin's native ad service, which no registry serves here. The app only obtains
 * it; its load calls were removed from the code.
 */
public final class AppLovinNativeAdService {
}
