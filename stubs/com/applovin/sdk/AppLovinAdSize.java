package com.applovin.sdk;

/**
 * Stand-in for AppLovin's ad sizes, which no registry serves here. Sizes are in dp; an
 * interstitial takes the whole screen and has no fixed size.
 */
public final class AppLovinAdSize {
    public static final AppLovinAdSize BANNER = new AppLovinAdSize(320, 50);
    public static final AppLovinAdSize INTERSTITIAL = new AppLovinAdSize(-1, -1);

    private final int width;
    private final int height;

    private AppLovinAdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getHeight() {
        return height;
    }
}
