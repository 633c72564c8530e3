package com.aiming.mdt.sdk.ad.nativead;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Stand-in for the older AdTiming SDK's native ad container, which no registry serves here: a
 * plain RelativeLayout that holds the asset views a network's native ad binds to.
 */
public class NativeAdView extends RelativeLayout {
    private MediaView mediaView;
    private AdIconView adIconView;
    private View titleView;
    private View descView;
    private View callToActionView;

    public NativeAdView(Context context) {
        super(context);
    }

    public MediaView getMediaView() {
        return mediaView;
    }

    public void setMediaView(MediaView mediaView) {
        this.mediaView = mediaView;
    }

    public AdIconView getAdIconView() {
        return adIconView;
    }

    public void setAdIconView(AdIconView adIconView) {
        this.adIconView = adIconView;
    }

    public View getTitleView() {
        return titleView;
    }

    public View getDescView() {
        return descView;
    }

    public View getCallToActionView() {
        return callToActionView;
    }
}
