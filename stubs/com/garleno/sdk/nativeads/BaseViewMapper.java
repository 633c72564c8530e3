package com.garleno.sdk.nativeads;

import android.view.View;

/**
 * Stand-in for the native-ad SDK's view mapper base (package com.garleno.sdk.nativeads), which no
 * registry serves here: it holds where each asset of a native ad goes, by view id or by view, and
 * the layout to inflate. T is the type of the media slot.
 */
public abstract class BaseViewMapper<T> {
    protected final int mediaViewId;
    protected final int iconViewId;
    protected final int titleViewId;
    protected final int ctaButtonViewId;
    protected final int descriptionViewId;
    protected final int ratingViewId;
    protected final int ratingIconViewId;
    protected final int optOutViewId;
    protected final Integer layoutResId;
    protected final T mediaView;
    protected final View iconView;
    protected final View titleView;
    protected final View ctaButtonView;
    protected final View descriptionView;
    protected final View ratingView;
    protected final View ratingIconView;
    protected final View optOutView;

    protected BaseViewMapper(int mediaViewId, int iconViewId, int titleViewId, int ctaButtonViewId,
                             int descriptionViewId, int ratingViewId, int ratingIconViewId, int optOutViewId,
                             Integer layoutResId, T mediaView, View iconView, View titleView,
                             View ctaButtonView, View descriptionView, View ratingView, View ratingIconView,
                             View optOutView) {
        this.mediaViewId = mediaViewId;
        this.iconViewId = iconViewId;
        this.titleViewId = titleViewId;
        this.ctaButtonViewId = ctaButtonViewId;
        this.descriptionViewId = descriptionViewId;
        this.ratingViewId = ratingViewId;
        this.ratingIconViewId = ratingIconViewId;
        this.optOutViewId = optOutViewId;
        this.layoutResId = layoutResId;
        this.mediaView = mediaView;
        this.iconView = iconView;
        this.titleView = titleView;
        this.ctaButtonView = ctaButtonView;
        this.descriptionView = descriptionView;
        this.ratingView = ratingView;
        this.ratingIconView = ratingIconView;
        this.optOutView = optOutView;
    }

    /**
     * Collects the ids, layout and views for a mapper; build() makes the mapper.
     */
    public abstract static class Builder<T, M extends BaseViewMapper<T>> {
        protected int mediaViewId;
        protected int iconViewId;
        protected int titleViewId;
        protected int ctaButtonViewId;
        protected int descriptionViewId;
        protected int ratingViewId;
        protected int ratingIconViewId;
        protected int optOutViewId;
        protected Integer layoutResId;
        protected T mediaView;
        protected View iconView;
        protected View titleView;
        protected View ctaButtonView;
        protected View descriptionView;
        protected View ratingView;
        protected View ratingIconView;
        protected View optOutView;

        protected Builder() {
        }

        protected Builder(Integer layoutResId) {
            this.layoutResId = layoutResId;
        }

        public abstract M build();
    }
}
