package com.duapps.ad.base;

import android.content.Context;

/**
 * Stand-in for the DU Ad Platform's entry point, which no registry serves here. It keeps the
 * placement configuration the app hands it; ad networks are not rebuilt, so nothing is loaded.
 */
public final class DuAdNetwork {
    private static Context appContext;
    private static String config;

    private DuAdNetwork() {
    }

    public static void init(Context context, String configJson) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        config = configJson;
    }
}
