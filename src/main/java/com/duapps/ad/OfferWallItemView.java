/*
 * Abstract FrameLayout for an offer-wall view that keeps its own ad list, an enabled flag and a
 * position offset. Subclasses supply the view itself, header state, and how ads are prepared and
 * filtered, while reportClick here sends ad clicks through a shared or lazily made AdClickHandler.
 */
package com.duapps.ad;

import android.content.Context;
import android.widget.FrameLayout;

import com.duapps.ad.entity.strategy.NativeAd;

import java.util.ArrayList;
import java.util.List;

public abstract class OfferWallItemView extends FrameLayout {
    protected AdClickHandler clickHandler;
    protected List<NativeAd> ads = new ArrayList<>();
    protected boolean enabled = true;
    protected int posOffset = 0;
    protected Context context;

    public OfferWallItemView(Context context) {
        super(context);
        this.context = context;
    }

    public void setPosOffset(int value) {
        posOffset = value;
    }

    abstract public OfferWallItemView obtainView();

    abstract public void refreshHeader();

    abstract public boolean hasHeader();

    public void onShow() {
    }

    public void onHide() {
    }

    /**
     * Lets the owner share one handler; otherwise reportClick makes its own.
     */
    public void setClickHandler(AdClickHandler adClickHandler) {
        this.clickHandler = adClickHandler;
    }

    abstract public List<NativeAd> prepareAds(List<NativeAd> nativeAdsList);

    abstract public List<NativeAd> filterAds(List<NativeAd> nativeAdsList);

    /**
     * Only NativeAdWrapper clicks are sent, tagged "offerwall" like list-row clicks; other ad
     * types are ignored, though the handler is still created.
     */
    protected final void reportClick(NativeAd nativeAd) {
        if (this.clickHandler == null) {
            this.clickHandler = new AdClickHandler(context);
        }
        if (nativeAd instanceof NativeAdWrapper) {
            this.clickHandler.handleClick(new DownloadAdInfo((((NativeAdWrapper) nativeAd).adData), "offerwall"));
        }
    }
}
