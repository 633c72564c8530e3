package com.applovin.adview;

import android.content.Context;

import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinSdk;

/**
 * Stand-in for AppLovin's interstitial dialog, which no registry serves here. Ad networks are not
 * rebuilt, so it never shows an ad: it is showing only until dismissed, and nothing opens it.
 */
public class AppLovinInterstitialAdDialog {
    private final AppLovinSdk sdk;
    private final Context context;
    private AppLovinAdClickListener adClickListener;
    private boolean showing;

    AppLovinInterstitialAdDialog(AppLovinSdk sdk, Context context) {
        this.sdk = sdk;
        this.context = context;
    }

    public void setAdClickListener(AppLovinAdClickListener listener) {
        this.adClickListener = listener;
    }

    public boolean isShowing() {
        return showing;
    }

    public void dismiss() {
        showing = false;
    }
}
