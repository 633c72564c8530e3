package com.tornerel.ads.core.api;

import android.app.Application;

/**
 * Stand-in for the Tornerel ads SDK entry point, which no registry serves here. It keeps the
 * consent flag and configuration it is given; ad networks are not rebuilt, so nothing is fetched.
 */
public final class TorneRelAds {
    private static final TorneRelAds DEFAULT = new TorneRelAds();

    private boolean gdprConsent;
    private Application application;
    private TorneRelAdsConfiguration configuration;

    private TorneRelAds() {
    }

    public static TorneRelAds getDefault() {
        return DEFAULT;
    }

    public void setGdprConsent(boolean consent) {
        this.gdprConsent = consent;
    }

    public void initialize(Application application, TorneRelAdsConfiguration configuration) {
        this.application = application;
        this.configuration = configuration;
    }
}
