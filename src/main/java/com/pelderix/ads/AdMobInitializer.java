/*
 * Initializes Mobile Ads with the app ID stored under key "1" of the shell config, using the
 * application context; any exception is logged and not rethrown.
 */
package com.pelderix.ads;

import android.content.Context;

import com.google.android.gms.ads.MobileAds;

public class AdMobInitializer {
    public static void initialize(Context context, ShellConfig shellConfig) {
        try {
            String adMobAppId = shellConfig.getAppKeys().get("1");
            MobileAds.initialize(context.getApplicationContext(), adMobAppId);
            AdLog.log("init admob");
        } catch (Exception e) {
            AdLog.log("admob seup error",e);
        }
    }


}
