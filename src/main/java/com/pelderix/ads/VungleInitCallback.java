/*
 * Handles the result of Vungle.init from showAd: success is logged and calls PinkiePie.DianePie,
 * while failure is passed to the adapter's load callback so the listener hears of it.
 */
package com.pelderix.ads;

import com.PinkiePie;
import com.vungle.warren.InitCallback;
import com.vungle.warren.LoadAdCallback;

class VungleInitCallback implements InitCallback {
    final VungleAdapter2 owner;
    final LoadAdCallback callback;

    VungleInitCallback(VungleAdapter2 owner, LoadAdCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onSuccess() {
        dz_success();
    }

    private void dz_success() {
        DebugLog.d("vunglePub init success");
        PinkiePie.DianePie();
    }

    @Override
    public void onError(Throwable throwable) {
        // Init failure is logged and reported to the load callback.
        DebugLog.d("vunglePub init failure: ");
        // Reported under the adapter's placementId8, since an init error has no placement of its
        // own.
        callback.onError(owner.placementId8, throwable);
    }

    public void onAutoCacheAdAvailable(String placementId) {
        // auto-cached ads need no handling here
    }
}
