/*
 * Receives the SDK's interstitial callbacks and forwards click, load, error and dismiss events to
 * the adapter's listener, using the adapter as the event source. Display and impression callbacks
 * only advance the counters and forward nothing.
 */
package com.pelderix.ads;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;

class InterstitialAdapterListener implements InterstitialAdListener {
    // Step counters for the padding checks; loadState stays odd and dismissState even.
    private static int dismissState = 0;
    private static int loadState = 1;
    final InterstitialAdapter adapter;

    InterstitialAdapterListener(InterstitialAdapter interstitialAdapter) {
        this.adapter = interstitialAdapter;
    }

    public void onAdClicked(Ad ad) {
        // dismissState is even, so both sums are odd and the division trap below is skipped.
        int step = dismissState + 111;
        loadState = step % 128;
        this.adapter.listener.notifyClick(this.adapter);
        step = dismissState + 35;
        loadState = step % 128;
        if (step % 2 == 0) {
            int trap = 69 / 0;
        }
    }

    public void onAdLoaded(Ad ad) {
        // loadState is odd, so step is even (1+43=44) and the trap is skipped.
        int step = loadState + 43;
        dismissState = step % 128;
        if (step % 2 != 0) {
            int trap = 46 / 0;
        }
        // The load is reported only while the adapter has not blocked load callbacks, the same
        // rule loadAd uses for an ad that is already loaded.
        if (!this.adapter.loadCallbackBlocked.get()) {
            step = loadState + 31;
            dismissState = step % 128;
            this.adapter.listener.notifyLoaded(this.adapter);
            step = loadState + 39;
            dismissState = step % 128;
        }
        step = loadState + 45;
        dismissState = step % 128;
        if (step % 2 != 0) {
            Object obj = null;
            obj.hashCode();
        }
    }

    public void onError(Ad ad, AdError adError) {
        // The SDK message is only logged; the listener always receives the fixed code "2001", the
        // same code loadAd uses for a thrown exception.
        AdLog2.debug(new StringBuilder().append("Facebook adError:").append(adError.getErrorMessage()).toString());
        this.adapter.listener.notifyError(this.adapter, "2001");
        int step = loadState + 99;
        dismissState = step % 128;
    }

    public void onInterstitialDisplayed(Ad ad) {
        int step = dismissState + 3;
        loadState = step % 128;
        if (step % 2 == 0) {
            Object obj = null;
            obj.hashCode();
        }
    }

    public void onInterstitialDismissed(Ad ad) {
        int step = loadState + 69;
        dismissState = step % 128;
        // Dismissal is forwarded as notifyClose without passing the adapter.
        this.adapter.listener.notifyClose();
        step = dismissState + 61;
        loadState = step % 128;
    }

    public void onLoggingImpression(Ad ad) {
        int step = dismissState + 53;
        loadState = step % 128;
        if (step % 2 == 0) {
            Object obj = null;
            obj.hashCode();
        }
    }
}
