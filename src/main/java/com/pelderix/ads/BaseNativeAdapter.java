/*
 * Common base for native-ad network adapters: subclasses load an ad, fill adInfo, build
 * nativeView, and report back through the shared manager, which reads adInfo when notifying its
 * listener.
 */
package com.pelderix.ads;

import android.content.Context;

import com.aiming.mdt.sdk.ad.nativead.INativeViewEvent;
import com.aiming.mdt.sdk.bean.AdInfo;

public abstract class BaseNativeAdapter extends AdBase {

    protected AdInfo adInfo;
    protected NativeAdManager manager;
    protected INativeViewEvent nativeView;

    public BaseNativeAdapter(NativeAdManager manager){
        this.manager = manager;
    }
    public abstract INativeViewEvent createNativeView(Context context);
    public AdInfo getAdInfo(){
        return adInfo;
    }

    public abstract void release();

    public abstract void loadAd();
}
