package com.aiming.mdt.sdk.ad.interactivead;

/**
 * Stand-in for the older AdTiming SDK's interactive ad listener, which no registry serves here.
 */
public interface InteractiveAdListener {
    void onADReady();

    void onADClose();

    void onADFail(String error);
}
