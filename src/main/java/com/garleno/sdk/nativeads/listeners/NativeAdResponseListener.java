package com.garleno.sdk.nativeads.listeners;

import com.garleno.sdk.nativeads.NativeAd;

/**
 * Receives the NativeAd produced for a request.
 */
public interface NativeAdResponseListener {
    void onNativeAdResponse(NativeAd nativeAd);
}
