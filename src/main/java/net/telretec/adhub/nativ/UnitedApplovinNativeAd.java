package net.telretec.adhub.nativ;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.applovin.nativeAds.AppLovinNativeAd;
import com.applovin.sdk.AppLovinPostbackListener;
import com.bumptech.glide.Glide;

import net.telretec.adhub.view.UnitedNativeAdMediaView;

/**
 * Fills the views itself from the AppLovin ad, loads icon and image through Glide, and handles
 * clicks with its own listener. The image, action, adTag and price arguments are not touched.
 */
public class UnitedApplovinNativeAd extends UnitedNativeAd {

    private final AppLovinNativeAd nativeAd;

    public UnitedApplovinNativeAd(AppLovinNativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    /**
     * Each bind tracks one impression. A video takes precedence over the still image, as in
     * NativeADView.
     */
    @Override
    public void bindView(final View nativeView, int layoutId,
                         TextView title, ImageView icon,
                         TextView desc, ImageView image,
                         TextView action, TextView adTag,
                         Button actionButton, TextView price,
                         UnitedNativeAdMediaView mediaView) {
        title.setText(nativeAd.getTitle());
        desc.setText(nativeAd.getDescriptionText());
        actionButton.setText(nativeAd.getCtaText());
        // Glide is tied to the view's context, so the load follows that context's lifecycle.
        Glide.with(nativeView.getContext()).load(nativeAd.getIconUrl()).into(icon);

        // 4 is the AppLovin type of UnitedNativeAdMediaView.
        mediaView.setAdType(4);
        // A null or empty video url falls back to the image. With neither, nothing is put into the
        // media view here.
        if (!TextUtils.isEmpty(nativeAd.getVideoUrl())) {
            VideoView videoView = mediaView.getAppLovinVideoView();
            videoView.setVideoPath(nativeAd.getVideoUrl());
            videoView.start();
        } else if (!TextUtils.isEmpty(nativeAd.getImageUrl())) {
            Glide.with(nativeView.getContext()).load(nativeAd.getImageUrl()).into(mediaView.getAppLovinImageView());
        }

        // Postback results are ignored, so a failed impression report is not retried.
        nativeAd.trackImpression(new AppLovinPostbackListener() {
            @Override
            public void onPostbackSuccess(String url) {
            }

            @Override
            public void onPostbackFailure(String url, int errorCode) {
            }
        });
        // The whole ad view opens the target, and any click listener nativeView already had is
        // replaced.
        nativeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nativeAd.launchClickTarget(nativeView.getContext());
            }
        });
    }
}
