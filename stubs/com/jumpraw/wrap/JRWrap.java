package com.jumpraw.wrap;

import android.content.Context;

/**
 * Stand-in for the JumpRaw ad wrapper, which no registry serves here. It keeps the slot it is
 * initialized with; ad networks are not rebuilt, so nothing is fetched.
 */
public final class JRWrap {
    private static Context appContext;
    private static String slotId;

    private JRWrap() {
    }

    public static void initialize(Context context, String slot) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        slotId = slot;
    }
}
