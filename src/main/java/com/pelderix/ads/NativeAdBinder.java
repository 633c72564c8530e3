/*
 * Wires a MoPub native ad into the app's NativeAdView. registerView makes the media, icon, title,
 * description and call-to-action views forward every click to a hidden button. It can also swap in
 * locally decoded images for the media and icon views, then calls setupAdLayout, which adds that
 * hidden button and a privacy icon to the same layout before MoPub prepares and renders it. The
 * forwarding listeners look the button up by id only when a click happens, so they can be attached
 * before the button exists.
 */
package com.pelderix.ads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.aiming.mdt.sdk.ad.nativead.AdIconView;
import com.aiming.mdt.sdk.ad.nativead.INativeViewEvent;
import com.aiming.mdt.sdk.ad.nativead.MediaView;
import com.aiming.mdt.sdk.ad.nativead.NativeAdView;
import com.aiming.mdt.sdk.util.DensityUtil;
import com.mopub.nativeads.NativeAd;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@SuppressLint("ViewConstructor")
public class NativeAdBinder implements INativeViewEvent {

    /**
     * Kept from registerView so the image replacement later in that method can reach the ad's
     * media and icon containers.
     */
    private MediaView mediaView;
    private AdIconView adIconView;
    private NativeAd nativeAd;
    private MoPubNativeAdLoader adData;

    public NativeAdBinder(Context context, MoPubNativeAdLoader adData, NativeAd nativeAd) {
        this.nativeAd = nativeAd;
        this.adData = adData;
    }

    /**
     * Receives the NativeAdView itself, which is a RelativeLayout. It tags the layout and its new
     * children with the ids defined in MoPubNativeAdLoader before handing the layout to MoPub.
     */
    private void setupAdLayout(RelativeLayout adLayout) {
        try {
            adLayout.setId(MoPubNativeAdLoader.mainViewId);
            // Hidden button that receives the clicks forwarded from the ad's views
            Button actionButton = new Button(adLayout.getContext());
            actionButton.setId(MoPubNativeAdLoader.callToActionId);
            actionButton.setVisibility(View.GONE);
            adLayout.addView(actionButton);

            ImageView logoImage = new ImageView(adLayout.getContext());
            logoImage.setId(MoPubNativeAdLoader.privacyIconId);
            adLayout.addView(logoImage);
            // Converts 15 dp to pixels for the screen density, for example 30 px at density 2.0.
            // The layout params only exist once addView has run, which is why the sizing comes
            // after it.
            int iconSize = DensityUtil.dip2px(adLayout.getContext(), 15f);
            logoImage.getLayoutParams().width = iconSize;
            logoImage.getLayoutParams().height = iconSize;
            ((RelativeLayout.LayoutParams) logoImage.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            ((RelativeLayout.LayoutParams) logoImage.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_TOP);
            // prepare and then renderAdView both run on the finished layout, after the hidden
            // button and the privacy icon have been added.
            nativeAd.prepare(adLayout);
            nativeAd.renderAdView(adLayout);
        } catch (Throwable t) {
            AdLog.error(t.getMessage());
        }
    }

    @Override
    public void destroy() {

    }

    @Override
    public void registerView(final NativeAdView adView) {
        // Only non-null views are collected. The media and icon views are also stored in fields
        // for the image replacement below.
        List<View> clickableViews = new ArrayList<>();
        if (adView.getMediaView() != null) {
            mediaView = adView.getMediaView();
            clickableViews.add(mediaView);
        }
        if (adView.getAdIconView() != null) {
            adIconView = adView.getAdIconView();
            clickableViews.add(adIconView);
        }
        if (adView.getTitleView() != null) {
            clickableViews.add(adView.getTitleView());
        }
        if (adView.getDescView() != null) {
            clickableViews.add(adView.getDescView());
        }
        if (adView.getCallToActionView() != null) {
            clickableViews.add(adView.getCallToActionView());
        }
        Iterator<View> views = clickableViews.iterator();
        while (views.hasNext()) {
            View view = views.next();
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The lookup runs at click time and finds the hidden button that
                        // setupAdLayout adds at the end of registerView.
                        adView.findViewById(MoPubNativeAdLoader.callToActionId).callOnClick();
                    }
                });
            }
        }

        // When the loader returns bytes from getStartTime, they are decoded with BitmapScaler and
        // shown as a full-size image that replaces whatever the media view held. Nothing happens
        // if the ad view has no media view.
        if (adData.getStartTime() != null) {
            if (mediaView != null) {
                mediaView.removeAllViews();
                ImageView imageView = new ImageView(adView.getContext());
                mediaView.addView(imageView);
                imageView.setImageBitmap(BitmapScaler.decodeScaled(adData.getStartTime()));
                imageView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                imageView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                // Gives the media view the same forwarding listener again after its children have
                // been replaced.
                mediaView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adView.findViewById(MoPubNativeAdLoader.callToActionId).callOnClick();
                    }
                });
            }
        }

        // Does the same replacement for the icon view, using the bytes from getIconBytes.
        if (adData.getIconBytes() != null) {
            if (adIconView != null) {
                adIconView.removeAllViews();
                ImageView imageView = new ImageView(adView.getContext());
                adIconView.addView(imageView);
                imageView.setImageBitmap(BitmapScaler.decodeScaled(adData.getIconBytes()));
                imageView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                imageView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                adIconView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adView.findViewById(MoPubNativeAdLoader.callToActionId).callOnClick();
                    }
                });
            }
        }
        // Runs last, so MoPub prepares and renders the layout with its final children and
        // listeners already in place.
        setupAdLayout(adView);
    }
}
