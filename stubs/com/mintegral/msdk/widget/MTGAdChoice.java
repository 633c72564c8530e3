package com.mintegral.msdk.widget;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for Mintegral's ad-choice badge, which no registry serves here: a plain empty
 * FrameLayout that shows nothing.
 */
public class MTGAdChoice extends FrameLayout {
    public MTGAdChoice(Context context) {
        super(context);
    }
}
