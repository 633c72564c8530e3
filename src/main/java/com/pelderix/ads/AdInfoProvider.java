package com.pelderix.ads;

import android.annotation.SuppressLint;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

public class AdInfoProvider {

    @SuppressLint({"PrivateApi"})
    public static Application getApplication() {
        try {
            // If this hidden call fails, AppGlobals is tried next. The method returns null only
            // when both fail.
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            return (Application) activityThread.getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            DebugLog.logError("getApplication error", e);
            try {
                Class<?> appGlobals = Class.forName("android.app.AppGlobals");
                return (Application) appGlobals.getMethod("getInitialApplication").invoke(null);
            } catch (Exception e2) {
                DebugLog.logError("getApplication error", e2);
                return null;
            }
        }
    }

    public static void postOnMainThreadDelayed(Runnable runnable, long j) {
        // A new main-looper Handler is made on each call. A delay of zero or less posts
        // immediately.
        Handler handler = new Handler(Looper.getMainLooper());
        if (j > 0L) {
            handler.postDelayed(runnable, j);
        } else {
            handler.post(runnable);
        }
    }

    public static void postOnMainThread(Runnable runnable) {
        postOnMainThreadDelayed(runnable, 0L);
    }
}
