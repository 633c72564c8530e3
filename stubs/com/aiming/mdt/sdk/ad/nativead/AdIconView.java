package com.aiming.mdt.sdk.ad.nativead;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * Stand-in for the older AdTiming SDK's native icon slot, which no registry serves here: a plain
 * empty RelativeLayout that a network's icon view is put into.
 */
public class AdIconView extends RelativeLayout {
    public AdIconView(Context context) {
        super(context);
    }
}
