/*
 * Initialises the JRWrap SDK with a fixed slot id after the base provider's application setup;
 * every other ad call is inherited unchanged from DefaultAdProvider.
 */
package net.telretec.adhub.provider;

import android.app.Application;

import com.jumpraw.wrap.JRWrap;
import com.jumpraw.wrap.core.GCAdView;

import net.telretec.adhub.callback.UnitedAdShowCallback;

public class JumpRawRAdProvider extends DefaultAdProvider {
    private static final String SLOT_ID = "10120";
    private GCAdView interstitialAd;
    private UnitedAdShowCallback unitedAdShowCallback;

    @Override
    public void onApplicationCreate(Application application) {
        super.onApplicationCreate(application);
        JRWrap.initialize(application, SLOT_ID);
    }
}
