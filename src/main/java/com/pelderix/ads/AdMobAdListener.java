/*
 * Relays AdMob callbacks for one AdMobNativeLoader to that loader's manager: a load failure
 * reports code "2001" and logs the status, and an opening reports the loader as loaded.
 */
package com.pelderix.ads;

import com.google.android.gms.ads.AdListener;

class AdMobAdListener extends AdListener {
    final AdMobNativeLoader loader;

    AdMobAdListener(AdMobNativeLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onAdFailedToLoad(int i) {
        String error = "admob status:" + i;
        loader.manager.onUnitFail(loader, "2001");
        AdLog.log(error);
    }

    @Override
    public void onAdOpened() {
        super.onAdOpened();
        loader.manager.onUnitLoaded(loader);
    }
}
