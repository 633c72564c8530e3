/*
 * Adapts one SDK native ad to the hub's native-ad type. Only the container overload of bindView
 * renders anything; the overload that takes individual views has an empty body.
 */
package net.telretec.adhub.nativ;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tornerel.ads.core.api.ad.nativead.NativeAd;
import com.tornerel.ads.core.api.ad.nativead.layout.InteractiveArea;
import com.tornerel.ads.core.api.ad.nativead.layout.NativeAdLayout;

import net.telretec.adhub.view.UnitedNativeAdMediaView;

public class UnitedTornerelNativeAd extends UnitedNativeAd {

    private final NativeAd nativeAd;

    public UnitedTornerelNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    /**
     * Builds a layout from layoutId with the SDK's default view ids and every area clickable.
     * Existing children are cleared only when the SDK returns a view, so a null result leaves the
     * container as it was.
     */
    public void bindView(ViewGroup viewGroup, int layoutId) {
        NativeAdLayout nativeAdLayout = NativeAdLayout.Builder()
                .setLayoutIdWithDefaultViewId(layoutId)
                .setInteractiveArea(InteractiveArea.All())
                .build();
        View nativeAdView = nativeAd.getAdView(nativeAdLayout);
        if (nativeAdView != null) {
            viewGroup.removeAllViews();
            viewGroup.addView(nativeAdView);
        }
    }

    @Override
    public void bindView(View nativeView, int layoutId,
                         TextView title, ImageView icon,
                         TextView desc, ImageView image,
                         TextView action, TextView adTag,
                         Button actionButton, TextView price,
                         UnitedNativeAdMediaView mediaView) {
    }
}
