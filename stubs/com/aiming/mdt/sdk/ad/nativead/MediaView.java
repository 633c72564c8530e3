package com.aiming.mdt.sdk.ad.nativead;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * Stand-in for the older AdTiming SDK's native media slot, which no registry serves here: a plain
 * empty RelativeLayout that a network's own media view is put into.
 */
public class MediaView extends RelativeLayout {
    public MediaView(Context context) {
        super(context);
    }
}
