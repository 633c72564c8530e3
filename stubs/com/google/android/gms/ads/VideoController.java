package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' VideoController, which no registry serves here. The stand-in
 * plays no video, so there is never video content.
 */
public final class VideoController {
    private VideoLifecycleCallbacks videoLifecycleCallbacks;

    public boolean hasVideoContent() {
        return false;
    }

    /**
     * The callbacks are kept but never called.
     */
    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
        this.videoLifecycleCallbacks = callbacks;
    }

    public abstract static class VideoLifecycleCallbacks {
        public void onVideoEnd() {
        }
    }
}
