/*
 * Relays Vungle load results to the owning adapter's listener, keeping the activity that showAd
 * received so each event can carry it.
 */
package com.pelderix.ads;

import android.app.Activity;

import com.vungle.warren.LoadAdCallback;

class VungleLoadCallback implements LoadAdCallback {

    final Activity activity;
    final VungleAdapter2 owner;

    VungleLoadCallback(VungleAdapter2 owner, Activity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public void onAdLoad(String placementId) {
        if (owner.listener != null) {
            owner.listener.onAdLoaded(activity, owner, placementId);
        }
        // The package name is saved only on a successful load.
        AdUtils.savePkgName(activity, placementId);
    }

    public void onError(String i, Throwable throwable) {
        DebugLog.d("onError", throwable);
        if (owner.listener != null) {
            owner.listener.onAdFailed(activity, owner, throwable.getMessage(), i);
        }
    }

}
