package com.jumpraw.wrap.core;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for the JumpRaw ad view, which no registry serves here: a plain empty FrameLayout.
 * Only its type is used.
 */
public class GCAdView extends FrameLayout {
    public GCAdView(Context context) {
        super(context);
    }
}
