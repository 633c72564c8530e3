/*
 * Wraps an SDK interstitial ad so it can be driven through the AdProvider calls and report back
 * through the inherited listener. The constructor creates the SDK ad from the application context
 * and attaches an InterstitialAdapterListener, which forwards the SDK's callbacks to this adapter.
 * loadAd resets loadCallbackBlocked before the UI-thread load, so both an already-loaded ad and a
 * later onAdLoaded can report success. showAd and the UI-thread load check isAdLoaded first, and
 * getStartTime destroys the SDK ad.
 */
package com.pelderix.ads;

import android.content.Context;

import com.PinkiePie;
import com.aiming.mdt.sdk.AdtAds;
import com.facebook.ads.InterstitialAd;

public class InterstitialAdapter extends AdProvider {
    // Step counters for the padding checks below; sessionFlag stays odd and
    // sessionCounter stays even, so the trap branches never run.
    static int sessionCounter;
    static int sessionFlag = 1;
    private InterstitialAd interstitialAd;

    /**
     * The application context is used rather than the passed one, so the SDK ad does not hold on
     * to a shorter-lived context such as an activity.
     */
    public InterstitialAdapter(Context context, AdRequest2 adRequest2, String placementId, InterstitialAdImpl interstitialAd) {
        super(interstitialAd);
        this.interstitialAd = new InterstitialAd(context.getApplicationContext(), placementId);
        this.interstitialAd.setAdListener(new InterstitialAdapterListener(this));
    }

    @Override
    public String getAdUnit() {
        // With sessionFlag odd, both sums are even (1+99=100, 1+75=76), so this always returns
        // "2".
        int step = sessionFlag + 99;
        sessionCounter = step % 128;
        if (step % 2 != 0) {
            Object obj = null;
            obj.hashCode();
        }
        step = sessionFlag + 75;
        sessionCounter = step % 128;
        if (step % 2 == 0) {
            return "2";
        }
        int trap = 29 / 0;
        return "2";
    }

    @Override
    public void loadAd(final Context context) {
        // Cleared before posting the load so that notifyLoaded is not suppressed from an earlier
        // call.
        this.loadCallbackBlocked.set(false);
        AdtAds.runOnUiThread(new Runnable() {
            // Step counters for the padding checks; runCount stays odd and runState even.
            private static int runState = 0;
            private static int runCount = 1;

            @Override
            public void run() {
                // runCount is odd, so step is even (1+55=56) and oddStep is false.
                int step = runCount + 55;
                runState = step % 128;
                boolean oddStep = step % 2 != 0;
                try {
                    if (oddStep) {
                        Object obj = null;
                        obj.hashCode();
                    }
                    // A missing SDK ad is reported with code "2014" and no load is attempted.
                    if (InterstitialAdapter.this.interstitialAd == null) {
                        InterstitialAdapter.this.listener.notifyError(InterstitialAdapter.this, "2014");
                        step = runCount + 121;
                        runState = step % 128;
                    } else {
                        AdLog2.debug("FacebookInterstitial start load");
                        // If an ad is already loaded, it is not loaded again; the existing ad is
                        // reported as loaded instead.
                        if (!InterstitialAdapter.this.isAdLoaded()) {
                            PinkiePie.DianePie();
                        } else {
                            step = runState + 5;
                            runCount = step % 128;
                            if (step % 2 == 0) {
                                Object obj = null;
                                obj.hashCode();
                            }
                            // Already loaded: report it unless the load callback is blocked
                            if (!InterstitialAdapter.this.loadCallbackBlocked.get()) {
                                InterstitialAdapter.this.listener.notifyLoaded(InterstitialAdapter.this);
                                step = runCount + 17;
                                runState = step % 128;
                            }
                        }
                    }
                } catch (Throwable e) {
                    InterstitialAdapter.this.listener.notifyError(InterstitialAdapter.this, "2001");
                    return;
                }
                step = runState + 101;
                runCount = step % 128;
            }
        });
        int step = sessionFlag + 7;
        sessionCounter = step % 128;
    }

    @Override
    public void getStartTime() {
        int step = sessionFlag + 79;
        sessionCounter = step % 128;
        // The SDK ad is destroyed but the field keeps its reference, so later calls still reach
        // the destroyed object.
        if (this.interstitialAd != null) {
            step = sessionFlag + 15;
            sessionCounter = step % 128;
            this.interstitialAd.destroy();
            step = sessionFlag + 27;
            sessionCounter = step % 128;
        }
    }

    @Override
    public void showAd(Context context) {
        int step = sessionFlag + 49;
        sessionCounter = step % 128;
        // The loaded state is read before the padding check; showing an unloaded ad reports "2007"
        // instead.
        boolean loaded = isAdLoaded();
        if (step % 2 != 0) {
            Object obj = null;
            obj.hashCode();
        }
        if (!loaded) {
            this.listener.notifyError(this, "2007");
            return;
        }
        // A failure while showing is reported as "2005" rather than thrown to the caller.
        try {
            PinkiePie.DianePieNull();
        } catch (Throwable th) {
            this.listener.notifyError(this, "2005");
            return;
        }
        step = sessionFlag + 117;
        sessionCounter = step % 128;
    }

    @Override
    public boolean isAdLoaded() {
        int step = sessionFlag + 117;
        sessionCounter = step % 128;
        // A null SDK ad counts as not loaded, so showAd reports "2007" and loadAd sends no load
        // result.
        if (this.interstitialAd != null) {
            step = sessionFlag + 47;
            sessionCounter = step % 128;
            if (this.interstitialAd.isAdLoaded()) {
                // sessionCounter is even here (1+47=48), so both updates leave sessionFlag odd
                // (48+87=135→7, then 48+57=105).
                step = sessionCounter + 87;
                sessionFlag = step % 128;
                step = sessionCounter + 57;
                sessionFlag = step % 128;
                return true;
            }
        }
        step = sessionFlag + 67;
        sessionCounter = step % 128;
        return false;
    }
}
