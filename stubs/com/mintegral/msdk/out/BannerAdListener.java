package com.mintegral.msdk.out;

/**
 * Stand-in for Mintegral's banner listener, which no registry serves here.
 */
public interface BannerAdListener {
    void onLoadFailed(String message);

    void onLoadSuccessed();

    void onLogImpression();

    void onClick();

    void onLeaveApp();

    void showFullScreen();

    void closeFullScreen();

    void onCloseBanner();
}
