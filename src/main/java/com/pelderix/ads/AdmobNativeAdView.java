/*
 * Adapts an AdMob unified native ad to the NativeAdView layout supplied by the caller.
 * registerView binds the caller's title, body, call-to-action, media and icon views to the AdMob
 * ad view and fills the media and icon containers with AdMob-specific children. It then moves the
 * caller's original children into a hidden container nested inside the AdMob view and inserts that
 * view into the caller's layout. destroy releases the AdMob view and drops the media and icon
 * references.
 */
package com.pelderix.ads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.PinkiePie;
import com.aiming.mdt.sdk.ad.nativead.AdIconView;
import com.aiming.mdt.sdk.ad.nativead.INativeViewEvent;
import com.aiming.mdt.sdk.ad.nativead.MediaView;
import com.aiming.mdt.sdk.ad.nativead.NativeAdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

@SuppressLint("ViewConstructor")
public class AdmobNativeAdView implements INativeViewEvent {

    private UnifiedNativeAd nativeAd;
    private UnifiedNativeAdView adView;
    private MediaView mediaView;
    private AdIconView iconView;
    /**
     * Receives the layout's original children during registerView so they sit inside the AdMob ad
     * view; it also takes over the layout's padding.
     */
    private RelativeLayout hiddenContainer;

    public AdmobNativeAdView(Context context, UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        this.adView = adView;
        this.nativeAd = nativeAd;
        this.hiddenContainer = new RelativeLayout(context);
        PinkiePie.DianePie();
    }

    @Override
    public void destroy() {
        Log.d("adt", "AdmobNativeAdView destroy");
        if (this.adView != null) {
            this.adView.destroy();
        }

        // The hidden container and the native ad are kept; only the media and icon references are
        // dropped.
        this.mediaView = null;
        this.iconView = null;
    }

    @Override
    public void registerView(NativeAdView view) {
        // A missing ad is only logged, and registration carries on regardless.
        if (this.nativeAd == null) {
            Log.w("adt", "empty unifiedNativeAd");
        }

        if (view.getMediaView() != null) {
            this.mediaView = view.getMediaView();
            view.setMediaView(this.mediaView);
        }

        if (view.getAdIconView() != null) {
            this.iconView = view.getAdIconView();
            view.setAdIconView(this.iconView);
        }

        if (view.getTitleView() != null) {
            this.adView.setHeadlineView(view.getTitleView());
        }

        if (view.getDescView() != null) {
            this.adView.setBodyView(view.getDescView());
        }

        if (view.getCallToActionView() != null) {
            this.adView.setCallToActionView(view.getCallToActionView());
        }

        // Old contents of the media container are cleared so an AdMob MediaView can be placed
        // centred in it. The cast assumes the container issues RelativeLayout params and throws
        // ClassCastException otherwise.
        if (this.mediaView != null) {
            this.mediaView.removeAllViews();
            com.google.android.gms.ads.formats.MediaView admobMediaView = new com.google.android.gms.ads.formats.MediaView(view.getContext());
            this.mediaView.addView(admobMediaView);
            // 13 = RelativeLayout.CENTER_IN_PARENT
            ((RelativeLayout.LayoutParams) admobMediaView.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);
            this.adView.setMediaView(admobMediaView);
        }

        if (this.iconView != null) {
            // The icon container is bound only when the ad has an icon with a loaded drawable.
            // Otherwise it keeps its existing children and is not registered as the icon view.
            if (this.nativeAd.getIcon() != null && this.nativeAd.getIcon().getDrawable() != null) {
                this.iconView.removeAllViews();
                ImageView iconImage = new ImageView(view.getContext());
                this.iconView.addView(iconImage);
                iconImage.setImageDrawable(this.nativeAd.getIcon().getDrawable());
                // -1 is MATCH_PARENT, so the image fills the icon container.
                iconImage.getLayoutParams().width = -1;
                iconImage.getLayoutParams().height = -1;
                this.adView.setIconView(this.iconView);
            }
        }

        // Move the original children out of the view so the AdMob view can take their place
        int childCount = view.getChildCount();

        // Each removal shifts later children left, so index and count step back to revisit the
        // same slot. For example, with children A, B and an ad view, A and B are both moved at
        // index 0, and the loop ends after keeping the ad view. Children that are
        // UnifiedNativeAdView instances stay in place.
        for (int index = 0; index < childCount; ++index) {
            View child = view.getChildAt(index);
            if (!(child instanceof UnifiedNativeAdView)) {
                view.removeView(child);
                this.hiddenContainer.addView(child);
                // the following children shifted down by one
                --index;
                --childCount;
            }
        }

        // The original children now live inside the AdMob view; the ad is attached next, and the
        // whole AdMob view becomes a child of the caller's layout.
        this.adView.addView(this.hiddenContainer);
        this.adView.setNativeAd(this.nativeAd);
        view.addView(this.adView);
        int paddingLeft = view.getPaddingLeft();
        int paddingTop = view.getPaddingTop();
        int paddingRight = view.getPaddingRight();
        int paddingBottom = view.getPaddingBottom();
        // The layout's padding moves to the hidden container so the content keeps its inset while
        // the AdMob view spans the whole layout.
        this.hiddenContainer.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        view.setPadding(0, 0, 0, 0);
    }
}
