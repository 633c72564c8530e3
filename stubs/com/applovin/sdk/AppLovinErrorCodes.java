package com.applovin.sdk;

/**
 * Stand-in for AppLovin's error codes, which no registry serves here.
 */
public final class AppLovinErrorCodes {
    public static final int NO_FILL = 204;

    private AppLovinErrorCodes() {
    }
}
