package com.tornerel.ads.core.api.ad.nativead.layout;

/**
 * Stand-in for the Tornerel ads SDK's clickable-area choice, which no registry serves here.
 */
public final class InteractiveArea {
    private static final InteractiveArea ALL = new InteractiveArea();

    private InteractiveArea() {
    }

    /**
     * The whole ad view is clickable.
     */
    public static InteractiveArea All() {
        return ALL;
    }
}
