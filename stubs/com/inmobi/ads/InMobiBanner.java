package com.inmobi.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for InMobi's banner view, which no registry serves here: a plain empty FrameLayout.
 * Ad networks are not rebuilt, so it loads nothing and shows nothing.
 */
public final class InMobiBanner extends FrameLayout {
    private final long placementId;

    public InMobiBanner(Context context, long placementId) {
        super(context);
        this.placementId = placementId;
    }
}
