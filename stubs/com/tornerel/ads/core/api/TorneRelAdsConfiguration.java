package com.tornerel.ads.core.api;

import android.content.Context;

/**
 * Stand-in for the Tornerel ads SDK configuration, which no registry serves here.
 */
public final class TorneRelAdsConfiguration {
    private final Context context;
    private final String appId;

    private TorneRelAdsConfiguration(Builder builder) {
        this.context = builder.context;
        this.appId = builder.appId;
    }

    public static final class Builder {
        private final Context context;
        private String appId;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public TorneRelAdsConfiguration build() {
            return new TorneRelAdsConfiguration(this);
        }
    }
}
