package net.telretec.adhub.nativ;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mintegral.msdk.out.Campaign;
import com.mintegral.msdk.out.MtgNativeHandler;

import net.telretec.adhub.view.UnitedNativeAdMediaView;

/**
 * Filled from the Mintegral campaign. Clicks and impressions go through the handler that loaded
 * it, not through listeners set here.
 */
public class UnitedMIntegralNativeAd extends UnitedNativeAd {

    /**
     * The handler that loaded the campaign; the SDK tracks clicks and impressions through it.
     */
    private final MtgNativeHandler nativeHandler;
    private final Campaign campaign;

    public UnitedMIntegralNativeAd(MtgNativeHandler nativeHandler, Campaign campaign) {
        this.nativeHandler = nativeHandler;
        this.campaign = campaign;
    }

    @Override
    public void bindView(View nativeView, int layoutId,
                         TextView title, ImageView icon,
                         TextView desc, ImageView image,
                         TextView action, TextView adTag,
                         Button actionButton, TextView price,
                         UnitedNativeAdMediaView mediaView) {
        // The image, action, adTag and price views are not touched, so they keep whatever they
        // showed before.
        title.setText(campaign.getAppName());
        desc.setText(campaign.getAppDesc());
        actionButton.setText(campaign.getAdCall());
        Glide.with(nativeView.getContext()).load(campaign.getIconUrl()).into(icon);

        // 6 is the Mintegral type of UnitedNativeAdMediaView.
        mediaView.setAdType(6);
        // Both the media view and the AdChoice view get the campaign before the whole view is
        // registered.
        mediaView.getMtgMediaView().setNativeAd(campaign);
        mediaView.getMtgAdChoice().setCampaign(campaign);

        // Binds nativeView to this campaign in the handler.
        nativeHandler.registerView(nativeView, campaign);
    }
}
