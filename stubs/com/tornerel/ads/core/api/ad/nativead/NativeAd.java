package com.tornerel.ads.core.api.ad.nativead;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.tornerel.ads.core.api.ad.nativead.layout.NativeAdLayout;
import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.api.listener.SimpleAdListener;

/**
 * Stand-in for the Tornerel ads SDK's native ad, which no registry serves here. Ad networks are
 * not rebuilt: a load reports "no fill" through the listener on the main thread, as the SDK calls
 * back, so there is never an ad view to give.
 */
public class NativeAd {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Context context;
    private String adUnitId;
    private SimpleAdListener adListener;
    private boolean destroyed;

    public NativeAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(SimpleAdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && adListener != null) {
                    adListener.onAdFailedToLoad(new AdError(AdError.ERROR_CODE_NO_FILL, "NO_FILL"));
                }
            }
        });
    }

    public View getAdView(NativeAdLayout layout) {
        return null;
    }

    public void destroy() {
        destroyed = true;
        adListener = null;
    }
}
