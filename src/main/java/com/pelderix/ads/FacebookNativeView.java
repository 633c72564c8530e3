/*
 * Binds a loaded Facebook Audience Network native ad to the SDK's NativeAdView. registerView
 * gathers whichever media, icon, title, description and call-to-action views the host layout
 * provides as clickable targets. It adds an options badge once, fills the media and icon holders
 * with fresh Facebook media views, and registers them all with the ad. destroy unregisters the ad
 * and drops the held views, so the next registerView builds them again.
 */
package com.pelderix.ads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.aiming.mdt.sdk.ad.nativead.AdIconView;
import com.aiming.mdt.sdk.ad.nativead.INativeViewEvent;
import com.aiming.mdt.sdk.ad.nativead.MediaView;
import com.aiming.mdt.sdk.ad.nativead.NativeAdView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * facebook nativeview
 */
@SuppressLint("ViewConstructor")
public class FacebookNativeView implements INativeViewEvent {

    private NativeAd nativeAd;
    private MediaView mediaView;
    private AdIconView iconView;
    private AdOptionsView optionsView;

    public FacebookNativeView(Context context, com.facebook.ads.NativeAd ad){
        nativeAd = ad;
    }

    /**
     * 默认显示所有view，如果为null则不显示
     */
    @Override
    public void registerView(NativeAdView adView) {
        // This same layout instance is given both to the options view and to
        // registerViewForInteraction.
        NativeAdLayout layout = new NativeAdLayout(adView.getContext());
        List<View> clickableViews = new ArrayList<>();
        if(adView.getMediaView() != null){
            mediaView = adView.getMediaView();
            clickableViews.add(mediaView);
        }
        if(adView.getAdIconView() != null){
            iconView = adView.getAdIconView();
            clickableViews.add(iconView);
        }
        if(adView.getTitleView() != null){
            clickableViews.add(adView.getTitleView());
        }
        if(adView.getDescView() != null){
            clickableViews.add(adView.getDescView());
        }
        if(adView.getCallToActionView() != null){
            clickableViews.add(adView.getCallToActionView());
        }

        // The guard keeps repeated registerView calls from adding more than one options view;
        // destroy resets the field, so the next call adds a new one.
        if(optionsView == null){
            optionsView = new AdOptionsView(adView.getContext(), nativeAd, layout);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            adView.addView(optionsView, params);
        }
        com.facebook.ads.MediaView fb_media = null;
        if(mediaView != null) {
            // The holder is cleared first so that repeated registrations do not stack Facebook
            // media views inside it.
            mediaView.removeAllViews();
            fb_media = new com.facebook.ads.MediaView(adView.getContext());
            mediaView.addView(fb_media);
        }
        com.facebook.ads.MediaView fb_icon = null;
        if(iconView != null) {
            iconView.removeAllViews();
            fb_icon = new com.facebook.ads.MediaView(adView.getContext());
            iconView.addView(fb_icon);
        }
        // fb_media or fb_icon stays null when the host layout has no matching holder, and is
        // passed on as null.
        nativeAd.registerViewForInteraction(layout, fb_media, fb_icon, clickableViews);
        if(optionsView != null){
            // The badge is raised within adView after the media views are attached, so it stays
            // drawn on top at the top-right corner.
            optionsView.bringToFront();
        }
    }

    @Override
    public void destroy() {
        if(nativeAd != null){
            // nativeAd itself is kept, so the same ad can be registered again after destroy.
            nativeAd.unregisterView();
        }
        mediaView = null;
        iconView = null;
        optionsView = null;
    }
}
