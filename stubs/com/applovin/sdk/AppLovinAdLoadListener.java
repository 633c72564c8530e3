package com.applovin.sdk;

/**
 * Stand-in for AppLovin's AppLovinAdLoadListener, which no registry serves here.
 */
public interface AppLovinAdLoadListener {
    void adReceived(AppLovinAd ad);

    void failedToReceiveAd(int errorCode);
}
