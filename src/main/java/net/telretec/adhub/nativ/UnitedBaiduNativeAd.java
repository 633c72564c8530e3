package net.telretec.adhub.nativ;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.duapps.ad.entity.strategy.NativeAd;

import net.telretec.adhub.view.UnitedNativeAdMediaView;

public class UnitedBaiduNativeAd extends UnitedNativeAd {

    private final NativeAd nativeAd;

    public UnitedBaiduNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    /**
     * The DU SDK handles clicks on the whole registered view, so no click listener is set here.
     */
    @Override
    public void bindView(View nativeView, int layoutId,
                         TextView title, ImageView icon,
                         TextView desc, ImageView image,
                         TextView action, TextView adTag,
                         Button actionButton, TextView price,
                         UnitedNativeAdMediaView mediaView) {
        // Only the title, description, icon and button are filled. The image, action, adTag and
        // price views keep whatever they showed before.
        title.setText(nativeAd.getAdTitle());
        desc.setText(nativeAd.getAdBody());
        actionButton.setText(nativeAd.getAdCallToAction());
        Glide.with(nativeView.getContext()).load(nativeAd.getAdIconUrl()).into(icon);

        // DU ads have no media view of their own: type 2 hides the AppLovin and Mintegral ones.
        mediaView.setAdType(2);

        // Registered on every bind. The SDK then owns clicks on nativeView.
        nativeAd.registerViewForInteraction(nativeView);
    }
}
