package com.inmobi.ads.listeners;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiNative;

/**
 * Stand-in for InMobi's native ad listener, which no registry serves here. An abstract class with
 * empty callbacks, as in the SDK.
 */
public abstract class NativeAdEventListener {
    public void onAdLoadSucceeded(InMobiNative ad) {
    }

    public void onAdLoadFailed(InMobiNative ad, InMobiAdRequestStatus status) {
    }
}
