package com.aiming.mdt.sdk.ad.nativead;

/**
 * Stand-in for the older AdTiming SDK's native view binding, which no registry serves here: what a
 * network's native ad does to bind itself to a NativeAdView and to let it go.
 */
public interface INativeViewEvent {
    void registerView(NativeAdView view);

    void destroy();
}
