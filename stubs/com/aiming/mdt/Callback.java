package com.aiming.mdt;

/**
 * Stand-in for AdTiming's init callback, which no registry serves here.
 */
public interface Callback {
    void onSuccess();

    void onError(String error);
}
