/*
 * Wraps a Facebook SDK native ad behind the app's NativeAd interface and forwards the content
 * getters to it. The constructor installs a listener that relays clicks and errors to an optional
 * DuAdDataCallBack and reports clicks. Registering a view for interaction reports an impression.
 * Equality and hashing look only at the ad title. An ad counts as valid for one hour after the
 * creation time passed in.
 */
package com.duapps.ad;

import android.content.Context;
import android.view.View;

import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.ad.entity.video.DuVideoController;
import com.facebook.ads.Ad;
import com.facebook.ads.AdListener;

import java.util.List;

public final class FacebookNativeAd implements NativeAd {
    private DuAdDataCallBack callback;
    private Context context;
    private long createdTime;
    private String impressionType;
    private com.facebook.ads.NativeAd nativeAd;
    private int placement;
    /**
     * Installed on the SDK ad by the constructor. The app callback may still be null until
     * setMobulaAdListener is called, so each relay checks it first.
     */
    private AdListener adListener = new AdListener() {
        public final void onAdClicked(Ad ad) {
            if (FacebookNativeAd.this.callback != null) {
                FacebookNativeAd.this.callback.onAdClick();
            }
            // The click is reported even when no callback is set. It uses the placement and
            // whatever impression type was last set, which may still be null.
            AdEventReporter.reportClick(FacebookNativeAd.this.context, FacebookNativeAd.this.placement, FacebookNativeAd.this.impressionType);
        }

        public final void onAdLoaded(Ad ad) {
        }

        public final void onError(Ad ad, com.facebook.ads.AdError adError) {
            // A null SDK error maps to the generic UNKNOW_ERROR. Otherwise the SDK's code and
            // message are copied into the app's own AdError.
            if (adError == null) {
                if (FacebookNativeAd.this.callback != null) {
                    FacebookNativeAd.this.callback.onAdError(AdError.UNKNOW_ERROR);
                }
            } else if (FacebookNativeAd.this.callback != null) {
                FacebookNativeAd.this.callback.onAdError(new AdError(adError.getErrorCode(), adError.getErrorMessage()));
            }
        }

        public final void onLoggingImpression(Ad ad) {
        }
    };

    /**
     * j is the creation time in epoch milliseconds, later compared against
     * System.currentTimeMillis in isValid. i is the placement used in reports. nativeAd must be
     * non-null because its listener is set right away.
     */
    public FacebookNativeAd(com.facebook.ads.NativeAd nativeAd, Context context, int i, long j) {
        this.createdTime = j;
        this.nativeAd = nativeAd;
        this.context = context;
        this.placement = i;
        nativeAd.setAdListener(this.adListener);
    }

    @Override
    public final void destroy() {
        this.nativeAd.destroy();
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        FacebookNativeAd facebookNativeAd = (FacebookNativeAd) obj;
        // Two wrappers are equal only when both titles are non-null and equal, so two distinct ads
        // with null titles never match. Equal titles give equal hashCode values, which keeps this
        // consistent with hashCode.
        return (facebookNativeAd.getAdTitle() == null || this.nativeAd.getAdTitle() == null) ? false : this.nativeAd.getAdTitle().equals(facebookNativeAd.getAdTitle());
    }

    @Override
    public final String getAdBody() {
        return this.nativeAd.getAdBody();
    }

    @Override
    public final String getAdCallToAction() {
        return this.nativeAd.getAdCallToAction();
    }

    @Override
    public final int getAdChannelType() {
        // Fixed channel type for this source.
        return 2;
    }

    @Override
    public final String getAdCoverImageUrl() {
        // Unlike the plain text getters, the image URL getters tolerate a missing ad or image and
        // return null.
        return (this.nativeAd == null || this.nativeAd.getAdCoverImage() == null) ? null : this.nativeAd.getAdCoverImage().getUrl();
    }

    @Override
    public final String getAdIconUrl() {
        return (this.nativeAd == null || this.nativeAd.getAdIcon() == null) ? null : this.nativeAd.getAdIcon().getUrl();
    }

    @Override
    public final String getAdSocialContext() {
        return this.nativeAd.getAdSocialContext();
    }

    @Override
    public final String getAdSource() {
        return "fb";
    }

    @Override
    public final float getAdStarRating() {
        com.facebook.ads.NativeAd.Rating adStarRating = this.nativeAd.getAdStarRating();
        // When the SDK supplies no rating, 4.5 is reported instead.
        return adStarRating != null ? (float) adStarRating.getValue() : 4.5f;
    }

    @Override
    public final String getAdTitle() {
        return this.nativeAd.getAdTitle();
    }

    @Override
    public final String getId() {
        return this.nativeAd.getId();
    }

    @Override
    public final String getImpressionType() {
        return this.impressionType;
    }

    @Override
    public final int getInctRank() {
        // There is no rank for this source, so -1 is returned.
        return -1;
    }

    @Override
    public final Object getOrgAdData() {
        return this.nativeAd;
    }

    @Override
    public final Object getRealData() {
        return this.nativeAd;
    }

    @Override
    public final String getSourceType() {
        return "facebook";
    }

    @Override
    public final DuVideoController getVideoController() {
        return null;
    }

    @Override
    public final int hashCode() {
        // A null title hashes to 31. Otherwise the result is 31 plus the title's hash.
        return 31 + (this.nativeAd.getAdTitle() == null ? 0 : this.nativeAd.getAdTitle().hashCode());
    }

    @Override
    public final boolean isValid() {
        long currentTimeMillis = System.currentTimeMillis() - this.createdTime;
        // The ad is valid only while 0 < elapsed < 3600000 ms. For example, an ad created at
        // 10:00:00 is valid at 10:59:59 (3599000 ms). It is not valid at its own creation instant
        // (elapsed 0), and it is not valid if the clock has moved backwards (elapsed negative).
        return currentTimeMillis < 3600000 && currentTimeMillis > 0;
    }

    @Override
    public final void registerViewForInteraction(View view) {
        // Any exception from SDK registration is swallowed. The impression is reported only if
        // registration returned normally.
        try {
            this.nativeAd.registerViewForInteraction(view);
            AdEventReporter.reportImpression(this.context, this.placement, this.impressionType);
        } catch (Exception e) {
        }
    }

    @Override
    public final void registerViewForInteraction(View view, List<View> list) {
        try {
            // Same as above, but only the listed child views are made clickable.
            this.nativeAd.registerViewForInteraction(view, list);
            AdEventReporter.reportImpression(this.context, this.placement, this.impressionType);
        } catch (Exception e) {
        }
    }

    @Override
    public final void setImpressionType(String str) {
        this.impressionType = str;
    }

    @Override
    public final void setMobulaAdListener(DuAdDataCallBack duAdDataCallBack) {
        this.callback = duAdDataCallBack;
    }

    /**
     * Click URL processing is not used for this source, so the callback is ignored.
     */
    @Override
    public final void setProcessClickUrlCallback(DuClickCallback duClickCallback) {
    }

    @Override
    public final void unregisterView() {
        this.nativeAd.unregisterView();
    }
}
