package com.mintegral.msdk.widget;

import android.content.Context;
import android.widget.FrameLayout;

import com.mintegral.msdk.out.Campaign;

/**
 * Stand-in for Mintegral's ad-choice badge, which no registry serves here: a plain empty
 * FrameLayout that keeps the campaign it is given and shows nothing.
 */
public class MTGAdChoice extends FrameLayout {
    private Campaign campaign;

    public MTGAdChoice(Context context) {
        super(context);
    }

    public void setCampaign(Campaign campaign) {
        this.campaign = campaign;
    }
}
