package com.applovin.sdk;

/**
 * Stand-in for AppLovin's AppLovinPostbackListener, which no registry serves here.
 */
public interface AppLovinPostbackListener {
    void onPostbackSuccess(String url);

    void onPostbackFailure(String url, int errorCode);
}
