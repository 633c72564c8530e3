/*
 * Completes a MoPubNativeAdLoader's load when its main image download ends. On success it stores
 * the bytes and reports the ad loaded. On failure it clears them and reports the error.
 */
package com.pelderix.ads;

class MainImageCallback implements ImageLoader.Callback2 {

    final MoPubNativeAdLoader owner;

    MainImageCallback(MoPubNativeAdLoader owner) {
        this.owner = owner;
    }

    @Override
    public void onError(String error) {
        owner.mainImageBytes = null;
        owner.manager.onAdFailed(owner, error);
    }

    @Override
    public void onSuccess(byte[] data) {
        owner.mainImageBytes = data;
        owner.manager.onAdLoaded(owner);
    }

}
