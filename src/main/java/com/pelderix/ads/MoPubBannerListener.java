/*
 * Receives MoPub's banner callbacks for one MoPubBanner and passes them on through that banner's
 * listener. A load reports ready and, when the container is present, sends the banner's tracker
 * twice, as "0","4" and "8","2". A failure reports "2001" and logs MoPub's error code, and a click
 * reports onADClick. Collapse and expand are only logged.
 */
package com.pelderix.ads;

import android.view.ViewGroup;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

class MoPubBannerListener implements MoPubView.BannerAdListener {
    final ViewGroup container;
    /**
     * A back-reference whose listener and tracker are read at callback time, so each callback sees
     * the values set by the latest loadAndShow.
     */
    final MoPubBanner banner;
    private static int sCounter = 0;
    private static int sState = 1;

    MoPubBannerListener(MoPubBanner banner, ViewGroup container) {
        this.banner = banner;
        this.container = container;
    }

    /**
     * The parameter named banner is MoPub's view; this.banner is the wrapper whose listener and
     * tracker are used.
     */
    @Override
    public void onBannerLoaded(MoPubView banner) {
        sCounter = (sState + 89) % 128;
        AdLog.log("MoPub-onBannerLoaded");
        if (this.banner.listener != null) {
            sCounter = (sState + 33) % 128;
            if (sCounter % 2 == 0) {
                this.banner.listener.onADReady();
            } else {
                this.banner.listener.onADReady();
                int i = 76 / 0;
            }
        }
        // The ready notice above does not depend on the container; only the two reports need its
        // context.
        if (this.container != null) {
            sState = (sCounter + 103) % 128;
            PlacementHelper.callLr(this.container.getContext(), this.banner.tracker, "0", "4");
            PlacementHelper.callLr(this.container.getContext(), this.banner.tracker, "8", "2");
            sCounter = (sState + 101) % 128;
        }
        sState = (sCounter + 35) % 128;
    }

    /**
     * errorCode.toString() runs before any check, so a null errorCode would throw before the
     * listener hears anything.
     */
    @Override
    public void onBannerFailed(MoPubView mopubView, MoPubErrorCode errorCode) {
        AdLog.log("MoPub-onBannerFailed:" + errorCode.toString());
        if (this.banner.listener != null) {
            sState = (sCounter + 69) % 128;
            if (sState % 2 == 0) {
                this.banner.listener.onADFail("2001");
                int i = 69 / 0;
            } else {
                this.banner.listener.onADFail("2001");
            }
        }
        AdLog.log("MoPub failed :" + errorCode.toString());
        sCounter = (sState + 7) % 128;
    }

    /**
     * A click is forwarded only when the wrapper has a listener; otherwise it is just logged.
     */
    @Override
    public void onBannerClicked(MoPubView banner) {
        sCounter = (sState + 93) % 128;
        AdLog.log("MoPub-onBannerClicked");
        if (this.banner.listener != null) {
            sState = (sCounter + 55) % 128;
            this.banner.listener.onADClick();
            sCounter = (sState + 113) % 128;
        }
    }

    /**
     * Collapse and expand reach no listener; they only write to the log.
     */
    @Override
    public void onBannerCollapsed(MoPubView banner) {
        sCounter = (sState + 89) % 128;
        AdLog.log("MoPub-onBannerCollapsed");
        sState = (sCounter + 89) % 128;
    }

    @Override
    public void onBannerExpanded(MoPubView banner) {
        sCounter = (sState + 97) % 128;
        AdLog.log("MoPub-onBannerExpanded");
        sCounter = (sState + 23) % 128;
        if (sCounter % 2 != 0) {
            ((MoPubBannerListener) null).superHashCode();
        }
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
