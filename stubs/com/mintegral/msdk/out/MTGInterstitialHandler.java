package com.mintegral.msdk.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

/**
 * Stand-in for Mintegral's interstitial handler, which no registry serves here. Ad networks are
 * not rebuilt: a preload reports "no fill" and a show reports that no ad is loaded, each through
 * the listener on the main thread, as the SDK calls back.
 */
public class MTGInterstitialHandler {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final Map<String, Object> properties;
    private InterstitialListener interstitialListener;

    public MTGInterstitialHandler(Context context, Map<String, Object> properties) {
        this.context = context;
        this.properties = properties;
    }

    public void setInterstitialListener(InterstitialListener listener) {
        this.interstitialListener = listener;
    }

    public void preload() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (interstitialListener != null) {
                    interstitialListener.onInterstitialLoadFail("no fill");
                }
            }
        });
    }

    public void show() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (interstitialListener != null) {
                    interstitialListener.onInterstitialShowFail("no ad loaded");
                }
            }
        });
    }
}
