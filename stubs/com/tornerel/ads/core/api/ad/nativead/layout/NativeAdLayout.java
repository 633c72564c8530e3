package com.tornerel.ads.core.api.ad.nativead.layout;

/**
 * Stand-in for the Tornerel ads SDK's native ad layout, which no registry serves here: the layout
 * resource to render the ad into and its clickable area.
 */
public final class NativeAdLayout {
    private final int layoutId;
    private final InteractiveArea interactiveArea;

    private NativeAdLayout(Builder builder) {
        this.layoutId = builder.layoutId;
        this.interactiveArea = builder.interactiveArea;
    }

    public static Builder Builder() {
        return new Builder();
    }

    public static final class Builder {
        private int layoutId;
        private InteractiveArea interactiveArea;

        private Builder() {
        }

        public Builder setLayoutIdWithDefaultViewId(int layoutId) {
            this.layoutId = layoutId;
            return this;
        }

        public Builder setInteractiveArea(InteractiveArea interactiveArea) {
            this.interactiveArea = interactiveArea;
            return this;
        }

        public NativeAdLayout build() {
            return new NativeAdLayout(this);
        }
    }
}
