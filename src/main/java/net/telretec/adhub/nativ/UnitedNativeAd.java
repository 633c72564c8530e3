package net.telretec.adhub.nativ;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import net.telretec.adhub.view.UnitedNativeAdMediaView;

/**
 * One native ad of any network. Each subclass fills the given views from its own ad and
 * registers nativeView with its network for clicks and impressions.
 */
public abstract class UnitedNativeAd {

    /**
     * The AppLovin, DU and Mintegral bindings read neither layoutId nor image, action, adTag or
     * price. Views a binding skips keep their old content.
     */
    public abstract void bindView(View nativeView, int layoutId,
                                  TextView title, ImageView icon,
                                  TextView desc, ImageView image,
                                  TextView action, TextView adTag,
                                  Button actionButton, TextView price,
                                  UnitedNativeAdMediaView mediaView);
}
