package com.garleno.sdk.nativeads.video;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for the native-ad SDK's video media view, which no registry serves here: a plain empty
 * FrameLayout that shows nothing.
 */
public class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
    }
}
