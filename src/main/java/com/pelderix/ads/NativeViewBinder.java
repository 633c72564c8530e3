/*
 * Binds an ad source's content and click handling onto a NativeAdView supplied by the caller.
 * registerView puts one listener on every child view the layout provides. It fills the media and
 * icon containers with bitmaps decoded from the source's byte arrays. It calls launchInstall the
 * first time the view attaches to a window, and adds a market logo in the top-right corner when
 * the source's priority is 1. destroy drops the listener and the container references.
 */
package com.pelderix.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.aiming.mdt.sdk.ad.AdtAdMarketView;
import com.aiming.mdt.sdk.ad.nativead.AdIconView;
import com.aiming.mdt.sdk.ad.nativead.INativeViewEvent;
import com.aiming.mdt.sdk.ad.nativead.MediaView;
import com.aiming.mdt.sdk.ad.nativead.NativeAdView;

public class NativeViewBinder implements INativeViewEvent{
    private AdtAdMarketView adLogoView;
    private MediaView mainImage;
    private AdIconView iconImage;
    private View.OnClickListener listener;
    private AdtNativeEvent adSource;
    /**
     * Set after the first attach, so launchInstall runs at most once per binder, even if
     * registerView is called again.
     */
    private boolean showAdLogo = false;

    public NativeViewBinder(Context context, AdtNativeEvent source, View.OnClickListener listener) {
        this.adSource = source;
        this.listener = listener;
    }

    @Override
    public void registerView(final NativeAdView view) {
        // Each child view is optional, so each one is null-checked before it gets the listener.
        if(view.getMediaView() != null){
            mainImage = view.getMediaView();
            mainImage.setOnClickListener(listener);
        }
        if(view.getAdIconView() != null){
            iconImage = view.getAdIconView();
            iconImage.setOnClickListener(listener);
        }
        if(view.getTitleView() != null){
            view.getTitleView().setOnClickListener(listener);
        }
        if(view.getDescView() != null){
            view.getDescView().setOnClickListener(listener);
        }
        if(view.getCallToActionView() != null){
            view.getCallToActionView().setOnClickListener(listener);
        }

        // The image is drawn only when the bytes exist and the layout has a media view.
        // removeAllViews keeps a repeated registerView from stacking images.
        if(adSource.getStartTime() != null && mainImage != null){
            mainImage.removeAllViews();
            ImageView imageView = new ImageView(view.getContext());
            mainImage.addView(imageView);
            imageView.setImageBitmap(BitmapScaler.decodeScaled(adSource.getStartTime()));
            // The size is set only after addView, because addView is what gives the ImageView its
            // layout params.
            imageView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            imageView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            mainImage.setOnClickListener(listener);
        }

        // The icon is decoded from getContentBytes. It is skipped when the layout has no icon
        // view.
        if(adSource.getContentBytes() != null){
            if(iconImage != null){
                iconImage.removeAllViews();
                ImageView imageView = new ImageView(view.getContext());
                iconImage.addView(imageView);
                imageView.setImageBitmap(BitmapScaler.decodeScaled(adSource.getContentBytes()));
                imageView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                imageView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                iconImage.setOnClickListener(listener);
            }

        }


        // A new listener is added on each registerView call, but the shared flag still limits
        // launchInstall to one call.
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if(!showAdLogo){
                    adSource.launchInstall(view.getContext());
                    showAdLogo = true;
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {

            }
        });
        // The logo is built only once. If the priority is not 1, it stays null and every call
        // tries again.
        if(adLogoView == null){
            addAdLogo(view, view.getContext());
        }
        if(adLogoView != null){
            // Brings the logo above any image views added earlier in this call, so they cannot
            // cover it.
            adLogoView.bringToFront();
        }
    }

    // 释放资源
    @Override
    public void destroy() {
        listener = null;
        mainImage = null;
        iconImage = null;
    }

    /**
     * 加载展示广告标识图标
     */
    private void addAdLogo(ViewGroup viewGroup, Context context) {
        try {
            // Only a source with priority 1 gets the logo.
            if (adSource.getPriority() == 1) {
                adLogoView = new AdtAdMarketView(context);
                viewGroup.addView(adLogoView);
                // The cast requires RelativeLayout params. If they are not, the throw is caught
                // and logged, and the logo stays added without the alignment rules.
                RelativeLayout.LayoutParams lp = ((RelativeLayout.LayoutParams)adLogoView.getLayoutParams());
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                adLogoView.getLayoutParams().width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                adLogoView.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            }
        } catch (Throwable e) {
            AdLog.error("addAndShowAdLogo error", e);
        }
    }
}
