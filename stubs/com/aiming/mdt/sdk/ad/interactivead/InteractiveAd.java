package com.aiming.mdt.sdk.ad.interactivead;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the older AdTiming SDK's interactive ad, which no registry serves here. Ad
 * networks are not rebuilt, so it never holds an ad: a show reports that no ad is ready through
 * the listener on the main thread.
 */
public class InteractiveAd {
    private final Context context;
    private final String placementId;
    private InteractiveAdListener listener;

    public InteractiveAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setListener(InteractiveAdListener listener) {
        this.listener = listener;
    }

    public void show(Context context) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onADFail("no ad ready");
                }
            }
        });
    }
}
