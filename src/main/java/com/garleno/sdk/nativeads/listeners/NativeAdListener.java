package com.garleno.sdk.nativeads.listeners;

import com.garleno.sdk.nativeads.NativeTypes;

/**
 * Failure passes both an error code and the underlying exception.
 */
public interface NativeAdListener {
    void onFailure(NativeTypes.ErrorCode reason, Exception e);

    void onAdClicked();

    void onAdImpression();
}
