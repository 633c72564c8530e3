package com.duapps.ad.mraid.banner.utils;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for the DU Ad Platform's MraidCloseableLayout, which no registry serves here: a plain
 * FrameLayout holding the ad's content. It draws no close button, so nothing calls the listener.
 */
public class MraidCloseableLayout extends FrameLayout {

    public interface OnCloseListener {
        void onClose();
    }

    public MraidCloseableLayout(Context context) {
        super(context);
    }

    public void setOnCloseListener(OnCloseListener onCloseListener) {
    }
}
