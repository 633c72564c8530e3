package com.inmobi.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.inmobi.ads.listeners.NativeAdEventListener;

/**
 * Stand-in for InMobi's native ad, which no registry serves here. Ad networks are not rebuilt:
 * the ad never loads, so, as the SDK does before a load, it has no assets (the getters answer
 * null) and no primary view.
 */
public final class InMobiNative {
    private final Context context;
    private final long placementId;
    private final NativeAdEventListener listener;

    public InMobiNative(Context context, long placementId, NativeAdEventListener listener) {
        this.context = context;
        this.placementId = placementId;
        this.listener = listener;
    }

    public String getAdTitle() {
        return null;
    }

    public String getAdDescription() {
        return null;
    }

    public String getAdIconUrl() {
        return null;
    }

    public String getAdCtaText() {
        return null;
    }

    public String getAdLandingPageUrl() {
        return null;
    }

    public View getPrimaryViewOfWidth(Context context, View convertView, ViewGroup parent, int width) {
        return null;
    }

    /**
     * Does nothing in this stub; the InMobi SDK reports the click and opens the landing page.
     */
    public void reportAdClickAndOpenLandingPage() {
    }
}
