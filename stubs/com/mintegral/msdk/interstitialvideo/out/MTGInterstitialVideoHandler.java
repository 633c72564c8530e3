package com.mintegral.msdk.interstitialvideo.out;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Mintegral's interstitial video handler, which no registry serves here. Ad networks
 * are not rebuilt: it is never ready, a load reports "no fill" and a show reports that no ad is
 * loaded, each through the listener on the main thread, as the SDK calls back.
 */
public class MTGInterstitialVideoHandler {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String unitId;
    private InterstitialVideoListener interstitialVideoListener;

    public MTGInterstitialVideoHandler(String unitId) {
        this.unitId = unitId;
    }

    public void setInterstitialVideoListener(InterstitialVideoListener listener) {
        this.interstitialVideoListener = listener;
    }

    public boolean isReady() {
        return false;
    }

    public void load() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (interstitialVideoListener != null) {
                    interstitialVideoListener.onVideoLoadFail("no fill");
                }
            }
        });
    }

    public void show() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (interstitialVideoListener != null) {
                    interstitialVideoListener.onShowFail("no ad loaded");
                }
            }
        });
    }
}
