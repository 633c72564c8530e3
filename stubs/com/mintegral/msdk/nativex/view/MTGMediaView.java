package com.mintegral.msdk.nativex.view;

import android.content.Context;
import android.widget.FrameLayout;

import com.mintegral.msdk.out.Campaign;

/**
 * Stand-in for Mintegral's native media view, which no registry serves here: a plain empty
 * FrameLayout that keeps the campaign it is given and shows nothing.
 */
public class MTGMediaView extends FrameLayout {
    private Campaign campaign;

    public MTGMediaView(Context context) {
        super(context);
    }

    public void setNativeAd(Campaign campaign) {
        this.campaign = campaign;
    }
}
