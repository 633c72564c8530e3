package com.garleno.sdk.nativeads.video;

import android.support.annotation.Nullable;
import android.view.View;

import com.garleno.sdk.nativeads.BaseViewMapper;

/**
 * Binds a native ad's views by id or by direct reference, with MediaView as the media slot type
 * for video ads.
 */
public class VideoViewMapper extends BaseViewMapper<MediaView> {
    /**
     * The constructor is private, so instances come only from Builder.build(), which passes every
     * id, layout and view through to the base mapper unchanged.
     */
    private VideoViewMapper(int mediaViewId, int iconViewId, int titleViewId, int ctaButtonViewId, int descriptionViewId, int ratingViewId, int ratingIconViewId, int optOutViewId, @Nullable Integer layoutResId, @Nullable MediaView mediaView, @Nullable View iconView, @Nullable View titleView, @Nullable View ctaButtonView, @Nullable View descriptionView, @Nullable View ratingView, @Nullable View ratingIconView, @Nullable View optOutView) {
        super(mediaViewId, iconViewId, titleViewId, ctaButtonViewId, descriptionViewId, ratingViewId, ratingIconViewId, optOutViewId, layoutResId, mediaView, iconView, titleView, ctaButtonView, descriptionView, ratingView, ratingIconView, optOutView);
    }

    public static class Builder extends BaseViewMapper.Builder<MediaView, VideoViewMapper> {
        public Builder() {
            super();
        }

        /**
         * A null layoutResId is allowed by the annotation.
         */
        public Builder(@Nullable Integer layoutResId) {
            super(layoutResId);
        }

        @Override
        public VideoViewMapper build() {
            // The argument order must match the private constructor exactly, because most
            // parameters are ints or Views and a swap would still compile.
            return new VideoViewMapper(mediaViewId, iconViewId, titleViewId, ctaButtonViewId, descriptionViewId, ratingViewId, ratingIconViewId, optOutViewId, layoutResId, mediaView, iconView, titleView, ctaButtonView, descriptionView, ratingView, ratingIconView, optOutView);
        }
    }

}
