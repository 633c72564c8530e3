package com.applovin.sdk;

/**
 * Stand-in for AppLovin's AppLovinAd, which no registry serves here. The stand-in loads no ads, so
 * nothing implements it.
 */
public interface AppLovinAd {
}
