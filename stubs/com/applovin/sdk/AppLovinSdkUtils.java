package com.applovin.sdk;

import android.content.Context;
import android.util.TypedValue;

/**
 * Stand-in for AppLovin's AppLovinSdkUtils, which no registry serves here.
 */
public final class AppLovinSdkUtils {
    private AppLovinSdkUtils() {
    }

    public static int dpToPx(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }
}
