package com.duapps.ad.banner;

/**
 * Stand-in for the DU Ad Platform's banner listener, which no registry serves here.
 */
public interface BannerListener {
    void onAdLoaded();

    void onError(String message);
}
