/*
 * Click handler that reports completion to the owning video ad's listener.
 */
package com.duapps.ad;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {

    final VideoInterstitialAd owner;

    CloseClickListener(VideoInterstitialAd videoAd) {
        owner = videoAd;
    }

    @Override
    public final void onClick(final View V) {
        owner.listener.onComplete();
    }

}
