package com.duapps.ad.entity.strategy;

import android.view.View;

/**
 * Stand-in for the DU Ad Platform's native ad, which no registry serves here. The stand-in loads
 * no ads, so nothing implements it.
 */
public interface NativeAd {
    String getAdTitle();

    String getAdBody();

    String getAdCallToAction();

    String getAdIconUrl();

    void registerViewForInteraction(View view);
}
