package com.mintegral.msdk.nativex.view;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for Mintegral's native media view, which no registry serves here: a plain empty
 * FrameLayout that shows nothing.
 */
public class MTGMediaView extends FrameLayout {
    public MTGMediaView(Context context) {
        super(context);
    }
}
