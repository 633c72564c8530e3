package com.aiming.mdt;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the AdTiming SDK entry point, which no registry serves here. Ad networks are not
 * rebuilt: initialization cannot fetch the app's ad configuration, so it reports an error through
 * the callback on the main thread.
 */
public final class AdtAds {
    private static String appKey;

    private AdtAds() {
    }

    public static void init(Activity activity, final String key, final Callback callback) {
        appKey = key;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onError("ad network unavailable");
                }
            }
        });
    }
}
