/*
 * Wraps an AdMob InterstitialAd behind the AdProvider contract and reports its events to the
 * listener given to the constructor. The constructor maps AdMob callbacks to the listener's
 * notifyClose, notifyError, notifyClick and notifyReady. load clears loadFlag, then, on the UI
 * thread, reports ready at once if an ad is already loaded, or else calls PinkiePie.DianePie. show
 * and isAdReady both rely on interstitial.isLoaded().
 */
package com.pelderix.ads;

import android.content.Context;

import com.PinkiePie;
import com.aiming.mdt.sdk.AdtAds;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdmobInterstitial extends AdProvider {

    InterstitialAd interstitial;

    public AdmobInterstitial(Context c, AdConfig2 config, String unitId, InterstitialAdImpl listener) {
        super(listener);
        // Built from the application context rather than from c itself.
        interstitial = new InterstitialAd(c.getApplicationContext());
        interstitial.setAdUnitId(unitId);
        interstitial.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                AdmobInterstitial.this.listener.notifyClose();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                AdLog.log("admob errorStatus:" + errorCode);
                // Every AdMob load failure maps to the same code, "2001"; the AdMob error code
                // only reaches the log.
                AdmobInterstitial.this.listener.notifyError(AdmobInterstitial.this, "2001");
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                // Leaving the application is reported as a click.
                AdmobInterstitial.this.listener.notifyClick(AdmobInterstitial.this);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Readiness is reported only while loadFlag is false, the state load sets before
                // each attempt.
                if (!loadFlag.get()) {
                    AdmobInterstitial.this.listener.notifyReady(AdmobInterstitial.this);
                }
            }
        });
    }

    @Override
    public String getAdUnit() {
        return "1";
    }

    @Override
    public void load(final Context c) {
        // Cleared before the UI-thread task runs, so either the immediate ready path or onAdLoaded
        // can notify.
        loadFlag.set(false);
        AdtAds.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (interstitial == null) {
                    listener.notifyError(AdmobInterstitial.this, "2014");
                    return;
                }
                AdLog.log("AdmobInterstitial start load");
                // An ad that is already loaded is reported ready without starting another request.
                if (isAdReady()) {
                    if (!loadFlag.get()) {
                        listener.notifyReady(AdmobInterstitial.this);
                    }
                    return;
                }
                new AdRequest.Builder().build();
                PinkiePie.DianePie();
            }
        });
    }

    @Override
    public void destroy() {
    }

    @Override
    public void show(Context c) {
        // With nothing loaded this reports "2007" and returns; any Throwable from the call below
        // becomes "2005".
        if (!isAdReady()) {
            listener.notifyError(this, "2007");
            return;
        }
        try {
            PinkiePie.DianePie();
        } catch (Throwable e) {
            listener.notifyError(this, "2005");
        }
    }

    @Override
    public boolean isAdReady() {
        boolean ready = false;
        // False when interstitial is null, so callers need no null check.
        if (interstitial != null && interstitial.isLoaded()) {
            ready = true;
        }
        return ready;
    }
}
