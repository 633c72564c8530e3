package com.duapps.ad.banner;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for the DU Ad Platform's banner view, which no registry serves here: a plain empty
 * FrameLayout. Ad networks are not rebuilt, so it loads nothing and shows nothing.
 */
public class BannerAdView extends FrameLayout {
    private final int placementId;
    private final int bannerStyle;
    private final BannerListener bannerListener;

    public BannerAdView(Context context, int placementId, int bannerStyle, BannerListener listener) {
        super(context);
        this.placementId = placementId;
        this.bannerStyle = bannerStyle;
        this.bannerListener = listener;
    }
}
