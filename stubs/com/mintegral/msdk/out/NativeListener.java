package com.mintegral.msdk.out;

import java.util.List;

/**
 * Stand-in for Mintegral's native listeners, which no registry serves here.
 */
public interface NativeListener {
    interface NativeAdListener {
        void onAdLoaded(List<Campaign> campaigns, int template);

        void onAdLoadError(String message);

        void onAdClick(Campaign campaign);

        void onAdFramesLoaded(List<Frame> frames);

        void onLoggingImpression(int adSourceType);
    }
}
