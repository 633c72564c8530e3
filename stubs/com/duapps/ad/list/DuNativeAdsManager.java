package com.duapps.ad.list;

import android.content.Context;

/**
 * Stand-in for the DU Ad Platform's native list loader, which no registry serves here. Ad
 * networks are not rebuilt; the app's load calls were removed from the code, so it only keeps
 * its listener.
 */
public class DuNativeAdsManager {
    private final Context context;
    private final int placementId;
    private final int cacheSize;
    private AdListArrivalListener listener;

    public DuNativeAdsManager(Context context, int placementId, int cacheSize) {
        this.context = context;
        this.placementId = placementId;
        this.cacheSize = cacheSize;
    }

    public void setListener(AdListArrivalListener listener) {
        this.listener = listener;
    }
}
