/*
 * Wraps a MoPubView as a banner behind IBannerEvent. loadAndShow records the placement and size in
 * a PlacementInfo tracker and reports it. On the first call it builds the view, fills the
 * container's width and scales the height to keep the requested aspect ratio. Later calls reuse
 * that view. MoPub callbacks go to a MoPubBannerListener created in the constructor, which reads
 * this object's package-private listener and tracker to report ready, failure and click events.
 */
package com.pelderix.ads;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.PinkiePie;
import com.aiming.mdt.sdk.ad.bannerad.BannerAdListener;
import com.aiming.mdt.sdk.ad.bannerad.IBannerEvent;
import com.aiming.mdt.sdk.util.DeviceStatus;
import com.mopub.mobileads.MoPubView;

public class MoPubBanner implements IBannerEvent {

    static int sCounter = 0;
    static int sState = 1;
    /**
     * Package-private so MoPubBannerListener can notify it; may be null, and every use checks for
     * that.
     */
    BannerAdListener listener;
    private MoPubView mopubView;
    private String adUnitId;
    private AdConfig2 adSource;
    private ViewGroup container;
    /**
     * Created once in the constructor and attached to the view when it is built, so all of MoPub's
     * callbacks for this banner reach that one listener.
     */
    private MoPubView.BannerAdListener internalListener;
    /**
     * Package-private because MoPubBannerListener reports this tracker after a load; it holds the
     * values from the latest loadAndShow.
     */
    PlacementInfo tracker = new PlacementInfo();

    public MoPubBanner(ViewGroup container, AdConfig2 adSource, String adUnitId, BannerAdListener listener) {

        this.listener = listener;
        this.adUnitId = adUnitId;
        this.adSource = adSource;
        this.container = container;
        this.internalListener = new MoPubBannerListener(this, container);
    }

    @Override public void loadAndShow(Context context, int width, int height) {
        sCounter = (sState + 71) % 128;
        this.tracker.setPlacementId(this.adSource.getIdString());
        this.tracker.setHeight(height);
        this.tracker.setWidth(width);
        // Sent before any check, so the "8","1" report goes out even when setup then fails.
        PlacementHelper.callLr(context, this.tracker, "8", "1");
        if (this.mopubView == null) {
            sState = (sCounter + 47) % 128;
            // With no container the view cannot be attached: failure "2011" goes to the listener,
            // if there is one, and no view is created.
            if (this.container == null) {
                sState = (sCounter + 25) % 128;
                if (sState % 2 == 0) {
                    int i = 8 / 0;
                }
                if (this.listener == null) {
                    return;
                }
                sState = (sCounter + 21) % 128;
                this.listener.onADFail("2011");
                return;
            }
            try {
                this.mopubView = new MoPubView(this.container.getContext());
                this.mopubView.setAdUnitId(this.adUnitId);
                this.mopubView.setBannerAdListener(this.internalListener);
                // The view is added without params, so the container generates them. If the
                // container is not a RelativeLayout, the cast below throws and the catch reports
                // "2004".
                this.container.addView(this.mopubView);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.mopubView.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                // The width is 0 before the container has been laid out, so the screen width is
                // used. Example: w = 1080 with a requested 320x50 gives 1080 * 50 / 320 = 168
                // pixels, as integer division drops 0.75. A requested width of 0 throws
                // ArithmeticException, which the catch reports as "2004".
                int w = this.container.getWidth();
                if (w == 0) {
                    sCounter = (sState + 117) % 128;
                    w = DeviceStatus.getDisplayMetrics(this.container.getContext()).widthPixels;
                    sCounter = (sState + 95) % 128;
                }
                // keep the requested aspect ratio over the available width
                layoutParams.height = (w * height) / width;
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            } catch(Exception e) {
                // Any failure in setup, including a failed cast or a zero width, ends the call
                // with "2004" and leaves mopubView holding whatever was assigned before the
                // failure.
                if (this.listener != null) {
                    this.listener.onADFail("2004");
                }
                sState = (sCounter + 25) % 128;
                if (sState % 2 == 0) {
                    int length = ((Object[]) null).length;
                }
                return;
            }
            sCounter = (sState + 47) % 128;
        }
        if (this.mopubView == null) {
            if (this.listener != null) {
                this.listener.onADFail("2012");
            }
        } else {
            sState = (sCounter + 85) % 128;
            PinkiePie.DianePie();
            if (sState % 2 == 0) {
                ((MoPubBanner) null).superHashCode();
            }
        }
    }

    /**
     * The view is released only if loadAndShow created one; otherwise destroy returns at once.
     */
    @Override public void destroy() {
        sCounter = (sState + 73) % 128;
        if (sCounter % 2 != 0) {
            int length = ((Object[]) null).length;
        }
        if (this.mopubView == null) {
            sState = (sCounter + 9) % 128;
            return;
        }
        sState = (sCounter + 29) % 128;
        this.mopubView.destroy();
        sCounter = (sState + 109) % 128;
        sState = (sCounter + 9) % 128;
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
