/*
 * Adapts Chartboost interstitials to the AdProvider contract. The constructor fixes the placement
 * location. initialize registers a nested delegate with the SDK and starts caching, and isReady
 * and show ask the SDK whether an ad is cached at that location. SDK callbacks land on the
 * delegate, which forwards ready, close, click and error events to the InterstitialAdImpl listener
 * and sends impression and click reports. The delegate sets hashedLocation when an ad is cached;
 * the impression report, the Danmaku overlay and click dispatch read it afterwards.
 */
package com.pelderix.ads;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.PinkiePie;
import com.admuing.danmaku.Danmaku;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;

import org.json.JSONObject;

/**
 * Shows Ad Impressions from Chartboost
 */
public class ChartboostInterstitial extends AdProvider {
    // Bookkeeping counters stirred by every method; the faulting branches only run on the other parity
    private static int sIndex = 1;
    /**
     * Placement key passed to every Chartboost call and to click dispatch.
     */
    private String location;
    private AdConfig2 config;
    private boolean danmakuEnabled;
    private InterstitialAdImpl listener;
    /**
     * Null until the first didCacheInterstitial, so a report or overlay built before then carries
     * null.
     */
    private String hashedLocation;
    /**
     * Static like sIndex, so both counters are shared by every instance and by every method that
     * touches them.
     */
    private static int sCursor;

    public ChartboostInterstitial(AdConfig2 c, String serverProvidedId, InterstitialAdImpl listener) {
        super(listener);
        this.listener = listener;
        config = c;
        // A null or empty server id falls back to the placement "Default".
        location = TextUtils.isEmpty(serverProvidedId) ? "Default" : serverProvidedId;
        // Read once here, so later config changes do not toggle the overlay for this instance.
        danmakuEnabled = c.isAdMuting();
    }

    @Override
    public String getAdUnit() {
        // The bit forms used throughout all reduce to plain addition: (a^b)+((a&b)<<1),
        // ((a|b)<<1)-(a^b) and (a&b)+(a|b) each equal a+b. With sIndex at 1 this line gives 0x66+2
        // = 104. Taking % 128 keeps these non-negative sums within 0..127.
        int mix = (sIndex ^ 0x67) + ((sIndex & 0x67) << 1);
        sCursor = mix % 128;
        mix = sIndex + 20 - 1;
        sCursor = mix % 128;
        return "11";
    }

    @Override
    public void getStartTime() {
        int mix = ((sCursor | 0x6d) << 1) - (sCursor ^ 0x6d);
        sIndex = mix % 128;
        // Hides the overlay that didDisplayInterstitial shows when muting is enabled.
        if (danmakuEnabled) {
            mix = ((sIndex | 9) << 1) - (sIndex ^ 9);
            sCursor = mix % 128;
            Danmaku.hide();
            mix = (sIndex & 0x29) + (sIndex | 0x29);
            sCursor = mix % 128;
        }
        mix = ((sIndex | 0x55) << 1) - (sIndex ^ 0x55);
        sCursor = mix % 128;
        if (mix % 2 != 0) {
            int length = ((Object[]) null).length;
        }
    }

    @Override
    public void initialize(Context ctx) {
        int mix = sIndex + 1;
        sCursor = mix % 128;
        // Cleared on every initialize, so an earlier load does not carry over to this one.
        this.loaded.set(false);
        // The Chartboost lifecycle calls below need an Activity. Any other context reports "2018"
        // and returns before a delegate is registered, so no SDK callbacks arrive for it.
        if (!(ctx instanceof Activity)) {
            mix = sIndex + 53;
            sCursor = mix % 128;
            this.listener.notifyError(this, "2018");
            mix = ((sCursor | 0x25) << 1) - (sCursor ^ 0x25);
            sIndex = mix % 128;
            if (mix % 2 == 0) {
                int fault = 38 / 0;
            }
            return;
        }
        Activity p = (Activity) ctx;
        // onCreate runs before onStart, and the delegate is set before caching starts, so the
        // cache callback for this location goes to the new ChartboostCallbacks.
        Chartboost.onCreate(p);
        Chartboost.onStart(p);
        // The delegate keeps the application context rather than the Activity for reports and the
        // overlay.
        Chartboost.setDelegate(new ChartboostCallbacks(ctx.getApplicationContext()));
        // A cache request is issued only when the SDK holds no ad for this location.
        if (Chartboost.hasInterstitial(this.location) != true) {
            Chartboost.cacheInterstitial(this.location);
        } else {
            mix = sCursor + 44 - 1;
            sIndex = mix % 128;
            this.listener.notifyClick((AdProvider) this);
            mix = sIndex + 87;
            sCursor = mix % 128;
        }
        mix = (sCursor & 0x5d) + (sCursor | 0x5d);
        sIndex = mix % 128;
    }

    @Override
    public boolean isReady() {
        int mix = ((sIndex | 0x11) << 1) - (sIndex ^ 0x11);
        sCursor = mix % 128;
        // Readiness comes straight from the SDK cache, not from the loaded flag.
        boolean hasInterstitial = Chartboost.hasInterstitial(this.location);
        if (mix % 2 != 0) {
            ((ChartboostInterstitial) null).superHashCode();
        }
        return hasInterstitial;
    }

    @Override
    public void show(Context ctx) {
        int mix = (sCursor & 0x63) + (sCursor | 0x63);
        sIndex = mix % 128;
        if (mix % 2 == 0) {
            int length = ((Object[]) null).length;
        }
        // There are three outcomes: a null context reports "2008"; a cached ad leads to
        // PinkiePie.DianePie(); an empty cache reports "2007". Either error is sent only when a
        // listener exists.
        if (ctx != null) {
            if (Chartboost.hasInterstitial(this.location)) {
                mix = sCursor + 126 - 1;
                sIndex = mix % 128;
                PinkiePie.DianePie();
                mix = sCursor + 44 - 1;
                sIndex = mix % 128;
            } else if (this.listener != null) {
                mix = sIndex + 121;
                sCursor = mix % 128;
                this.listener.notifyError(this, "2007");
                if (mix % 2 != 0) {
                    int fault = 16 / 0;
                }
            }
            mix = sCursor + 47;
            sIndex = mix % 128;
            return;
        }
        mix = (sCursor ^ 0x3b) + ((sCursor & 0x3b) << 1);
        sIndex = mix % 128;
        if (mix % 2 == 0) {
            ((ChartboostInterstitial) null).superHashCode();
        }
        if (this.listener == null) {
            return;
        }
        mix = sCursor + 81;
        sIndex = mix % 128;
        this.listener.notifyError(this, "2008");
        if (mix % 2 == 0) {
            ((ChartboostInterstitial) null).superHashCode();
        }
    }

    private int superHashCode() {
        return super.hashCode();
    }

    /**
     * Receives SDK events for every location but refers only to the enclosing instance's location,
     * listener and config. Its own static counters are shared by all instances.
     */
    private class ChartboostCallbacks extends ChartboostDelegate {
        private static int sCount;
        private static int sLast = 1;
        private Context appContext;

        ChartboostCallbacks(Context appCtx) {
            appContext = appCtx;
        }

        @Override
        public boolean shouldRequestInterstitial(String s) {
            int mix = (sLast ^ 0x6f) + ((sLast & 0x6f) << 1);
            sCount = mix % 128;
            mix = sLast + 52 - 1;
            sCount = mix % 128;
            if (mix % 2 != 0) {
                int fault = 63 / 0;
            }
            return true;
        }

        @Override
        public void didCacheInterstitial(String s) {
            int mix = sCount + 77;
            sLast = mix % 128;
            if (mix % 2 == 0) {
                int length = ((Object[]) null).length;
            }
            if (listener != null) {
                // The listener is notified before hashedLocation is recomputed below, so a
                // synchronous reaction sees the previous value.
                listener.notifyReady(ChartboostInterstitial.this);
                mix = (sCount ^ 0x6f) + ((sCount & 0x6f) << 1);
                sLast = mix % 128;
            }
            // Derived from the raw location on each cache callback. The same value is reused by
            // the display and click handlers.
            hashedLocation = LocationUtil.extractReferrer(location);
            mix = (sCount & 0x73) + (sCount | 0x73);
            sLast = mix % 128;
        }

        @Override
        public boolean shouldDisplayInterstitial(String s) {
            int mix = (sCount & 0x35) + (sCount | 0x35);
            sLast = mix % 128;
            mix = ((sLast | 0x57) << 1) - (sLast ^ 0x57);
            sCount = mix % 128;
            if (mix % 2 != 0) {
                ((ChartboostCallbacks) null).superHashCode();
            }
            return true;
        }

        @Override
        public void didDisplayInterstitial(String s) {
            // Sent on every display, whether or not a listener is set.
            AdReporter.sendReport(appContext, new JSONObject(), "/at/impr", hashedLocation, Integer.toString(8), config.getIdString());
            int mix;
            if (danmakuEnabled) {
                mix = ((sLast | 0x3d) << 1) - (sLast ^ 0x3d);
                sCount = mix % 128;
                // Shown only when ad muting was enabled at construction. It uses the same config
                // id, ad unit "11" and hashedLocation as the reports.
                Danmaku.show(appContext, config.getIdString(), "11", hashedLocation);
                mix = sLast + 66 - 1;
                sCount = mix % 128;
            }
            mix = (sLast ^ 0x45) + ((sLast & 0x45) << 1);
            sCount = mix % 128;
            if (mix % 2 != 0) {
                ((ChartboostCallbacks) null).superHashCode();
            }
        }

        @Override
        public void didDismissInterstitial(String s) {
            // Only advances the counter; no listener event is raised on dismiss.
            int mix = sLast + 56 - 1;
            sCount = mix % 128;
        }

        @Override
        public void didCloseInterstitial(String s) {
            int mix = sCount + 21;
            sLast = mix % 128;
            if (listener != null) {
                mix = sCount + 15;
                sLast = mix % 128;
                // Only close is forwarded; the SDK's didDismissInterstitial produces no listener
                // call.
                listener.notifyClose();
                mix = sLast + 94 - 1;
                sCount = mix % 128;
            }
            mix = (sLast & 0x41) + (sLast | 0x41);
            sCount = mix % 128;
            if (mix % 2 != 0) {
                ((ChartboostCallbacks) null).superHashCode();
            }
        }

        @Override
        public void didClickInterstitial(String s) {
            int mix = sCount + 37;
            sLast = mix % 128;
            if (listener != null) {
                mix = (sCount & 0xd) + (sCount | 0xd);
                sLast = mix % 128;
                listener.notifyClick(ChartboostInterstitial.this);
                if (mix % 2 == 0) {
                    int length = ((Object[]) null).length;
                }
            }
            // Dispatched even when no listener is set. It passes the ad unit, the raw and hashed
            // location, and the ClickTracker decision for this config as a Boolean.
            AdEventHandler.getInstance().dispatchEvent(appContext, getAdUnit(), location, Boolean.valueOf(ClickTracker.shouldShow(config, 3)), hashedLocation);
            mix = sLast + 124 - 1;
            sCount = mix % 128;
            if (mix % 2 != 0) {
                int length = ((Object[]) null).length;
            }
        }

        @Override
        public void didFailToLoadInterstitial(String s, CBError.CBImpressionError cbImpressionError) {
            int mix = (sLast & 0x3b) + (sLast | 0x3b);
            sCount = mix % 128;
            if (mix % 2 != 0) {
                ((ChartboostCallbacks) null).superHashCode();
            }
            if (listener != null) {
                mix = (sLast & 0x2b) + (sLast | 0x2b);
                sCount = mix % 128;
                // The error code sent is the name of the SDK's impression error constant.
                listener.notifyError(ChartboostInterstitial.this, cbImpressionError.name());
            }
            mix = sCount + 81;
            sLast = mix % 128;
            if (mix % 2 == 0) {
                ((ChartboostCallbacks) null).superHashCode();
            }
        }

        private int superHashCode() {
            return super.hashCode();
        }
    }
}
