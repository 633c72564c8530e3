package com.aiming.mdt.video;

import android.app.Activity;

/**
 * Stand-in for AdTiming's rewarded video, which no registry serves here. Ad networks are not
 * rebuilt, so it never holds an ad and is never ready.
 */
public class VideoAd {
    private final Activity activity;
    private final String placementId;
    private final VideoAdListener listener;

    public VideoAd(Activity activity, String placementId, VideoAdListener listener) {
        this.activity = activity;
        this.placementId = placementId;
        this.listener = listener;
    }

    public boolean isReady() {
        return false;
    }
}
