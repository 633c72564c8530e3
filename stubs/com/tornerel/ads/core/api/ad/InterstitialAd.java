package com.tornerel.ads.core.api.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.api.listener.AdListener;

/**
 * Stand-in for the Tornerel ads SDK's interstitial, which no registry serves here. Ad networks
 * are not rebuilt: it is never ready, and a load reports "no fill" through the listener on the
 * main thread, as the SDK calls back.
 */
public class InterstitialAd {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Context context;
    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(new AdError(AdError.ERROR_CODE_NO_FILL, "NO_FILL"));
                }
            }
        });
    }

    public boolean isReady() {
        return false;
    }

    /** Never loaded, so there is nothing to show. */
    public void show() {
    }
}
