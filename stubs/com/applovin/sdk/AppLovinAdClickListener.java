package com.applovin.sdk;

/**
 * Stand-in for AppLovin's AppLovinAdClickListener, which no registry serves here.
 */
public interface AppLovinAdClickListener {
    void adClicked(AppLovinAd ad);
}
