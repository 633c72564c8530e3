/*
 * Wraps an AdMob AdView as a banner behind IBannerEvent. loadAndShow records the placement id and
 * requested size in a PlacementInfo tracker and reports it through PlacementHelper.callLr. On the
 * first call it builds the AdView, picks its size and centres it in the container; later calls
 * reuse that view. Because the class extends AdListener and registers itself on the view, AdMob's
 * callbacks arrive in the overrides below. They are passed to the BannerAdListener as ready,
 * failure "2001" or click, and a successful load reports the same tracker again. destroy releases
 * the view.
 */
package com.pelderix.ads;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.PinkiePie;
import com.aiming.mdt.sdk.ad.bannerad.BannerAdListener;
import com.aiming.mdt.sdk.ad.bannerad.IBannerEvent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdMobBanner extends AdListener implements IBannerEvent {

    private static int sCounter = 0;
    private static int sState = 1;
    /**
     * Null until the first loadAndShow builds it; after that it is reused by every later
     * loadAndShow and by destroy.
     */
    private AdView adView;
    private AdConfig2 adSource;
    private ViewGroup container;
    private BannerAdListener listener;
    /**
     * One tracker per banner, filled on each loadAndShow and reported again from onAdLoaded, so
     * the load reports carry the placement and size of the most recent loadAndShow call.
     */
    private PlacementInfo tracker = new PlacementInfo();
    private String adUnitId;
    /**
     * Taken from the container at construction; onAdLoaded sends its second report with this
     * context, while loadAndShow uses the context passed to it.
     */
    private Context context;

    /**
     * container must be non-null here because getContext is called on it at once, so the
     * null-container branch in loadAndShow is only reached if the field changes later.
     */
    public AdMobBanner(ViewGroup container, AdConfig2 adSource, String adUnitId, BannerAdListener listener) {
        context = container.getContext();
        this.adSource = adSource;
        this.adUnitId = adUnitId;
        this.container = container;
        this.listener = listener;
    }

    @Override
    public void destroy() {
        sCounter = (sState + 41) % 128;
        if (sCounter % 2 != 0) {
            int i = 32 / 0;
        }
        // The view is released only if loadAndShow created it; with no view, destroy does nothing
        // to the ad.
        if (this.adView != null) {
            sCounter = (sState + 113) % 128;
            if (sCounter % 2 != 0) {
                this.adView.destroy();
                ((AdMobBanner) null).superHashCode();
            } else {
                this.adView.destroy();
            }
        }
        sCounter = (sState + 123) % 128;
        if (sCounter % 2 != 0) {
            int i2 = 34 / 0;
        }
    }

    @Override
    public void loadAndShow(Context context, int width, int height) {
        // The tracker is updated and the "1","1" report is sent before any check, so it goes out
        // even when setup then fails with 2011 or 2004.
        tracker.setPlacementId(this.adSource.getIdString());
        tracker.setHeight(height);
        tracker.setWidth(width);
        PlacementHelper.callLr(context, tracker, "1", "1");
        // Setup runs only while no view exists, so later calls skip straight to the request step
        // with the existing view.
        if (this.adView == null) {
            sState = (sCounter + 121) % 128;
            if (sState % 2 == 0) {
                int i = 28 / 0;
            }
            // Without a container there is nowhere to attach the view: failure "2011" is reported,
            // if a listener exists, and no view is created.
            if (this.container == null) {
                if (this.listener != null) {
                    sState = (sCounter + 49) % 128;
                    this.listener.onADFail("2011");
                }
                return;
            }
            try {
                this.adView = new AdView(context);
                this.adView.setAdUnitId(this.adUnitId);
                // Only width 320 selects a size: height 100 gives LARGE_BANNER, and the BANNER
                // case depends on the height test below. Any other width or height gets no
                // setAdSize call here.
                if (width == 320) {
                    sCounter = (sState + 25) % 128;
                    if (sCounter % 2 == 0 ? height == 50 : height == 88) {
                        this.adView.setAdSize(AdSize.BANNER);
                    }
                }
                if (width == 320) {
                    sCounter = (sState + 49) % 128;
                    if (height == 100) {
                        sState = (sCounter + 33) % 128;
                        if (sState % 2 == 0) {
                            this.adView.setAdSize(AdSize.LARGE_BANNER);
                            ((AdMobBanner) null).superHashCode();
                        } else {
                            this.adView.setAdSize(AdSize.LARGE_BANNER);
                        }
                    }
                }
                // Registering this object routes AdMob's load, failure and leave-application
                // callbacks to the overrides in this class.
                this.adView.setAdListener(this);
                // Wrap-content params with CENTER_IN_PARENT keep the banner at its natural size in
                // the middle of the container.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                this.container.addView(this.adView, lp);
                sCounter = (sState + 13) % 128;
            } catch (Exception e) {
                // Any exception during setup, including a failure to add the view to the
                // container, is reported as failure 2004.
                if (this.listener != null) {
                    this.listener.onADFail("2004");
                }
                return;
            }
        }
        if (this.adView != null) {
            new AdRequest.Builder().build();
            PinkiePie.DianePie();
        } else if (this.listener != null) {
            sState = (sCounter + 35) % 128;
            if (sState % 2 == 0) {
                this.listener.onADFail("2012");
                int i4 = 76 / 0;
            } else {
                this.listener.onADFail("2012");
            }
        }
        sState = (sCounter + 63) % 128;
        if (sState % 2 == 0) {
            int length = ((Object[]) null).length;
        }
    }

    /**
     * Every AdMob failure maps to the single code "2001"; the AdMob errorCode goes only to the
     * log.
     */
    @Override
    public void onAdFailedToLoad(int errorCode) {
        sState = (sCounter + 73) % 128;
        super.onAdFailedToLoad(errorCode);
        if (this.listener != null) {
            sCounter = (sState + 33) % 128;
            if (sCounter % 2 != 0) {
                this.listener.onADFail("2001");
                int i = 66 / 0;
            } else {
                this.listener.onADFail("2001");
            }
        }
        AdLog.log("admob failed status:" + errorCode);
        sCounter = (sState + 13) % 128;
    }

    /**
     * Leaving the application is the only event this class reports to the listener as a click.
     */
    @Override
    public void onAdLeftApplication() {
        sCounter = (sState + 75) % 128;
        super.onAdLeftApplication();
        if (this.listener != null) {
            sState = (sCounter + 119) % 128;
            if (sState % 2 != 0) {
                this.listener.onADClick();
            } else {
                this.listener.onADClick();
                int length = ((Object[]) null).length;
            }
            sState = (sCounter + 91) % 128;
        }
        sState = (sCounter + 117) % 128;
        if (sState % 2 == 0) {
            ((AdMobBanner) null).superHashCode();
        }
    }

    /**
     * Called by AdMob after a successful load: the listener is told the ad is ready, then the
     * tracker from the latest loadAndShow is reported twice, as "0","4" and "1","2".
     */
    @Override
    public void onAdLoaded() {
        sCounter = (sState + 61) % 128;
        super.onAdLoaded();
        if (sCounter % 2 != 0) {
            int length = ((Object[]) null).length;
        }
        if (this.listener != null) {
            sState = (sCounter + 21) % 128;
            this.listener.onADReady();
            sCounter = (sState + 85) % 128;
        }
        // The first report uses the container's context. container is non-null at this point
        // because loadAndShow creates no view without it, so no load can complete.
        PlacementHelper.callLr(this.container.getContext(), this.tracker, "0", "4");
        PlacementHelper.callLr(this.context, this.tracker, "1", "2");
        sState = (sCounter + 83) % 128;
        if (sState % 2 == 0) {
            int i3 = 3 / 0;
        }
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
