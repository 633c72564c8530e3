/*
 * Turns cast event logging on when a log.txt file exists in the app's files directory. It then
 * initializes the CastEventManager singleton with the application context. Finally, it schedules a
 * recurring click package cleanup on LoadExecutor.
 */
package com.pelderix.ads;

import android.content.Context;

import com.aiming.mdt.sdk.shell.LoadExecutor;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class CastEventInitializer {
    public void initialize(final Context context) {
        File log = new File(context.getFilesDir(), "log.txt");
        CastEventLog.setEnabled(log.exists());

        CastEventManager castEventManager = CastEventManager.getInstance();
        castEventManager.init(context.getApplicationContext());

        // Cleans click packages after one second, then every hour.
        final Context appContext = context.getApplicationContext();
        LoadExecutor.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any throwable from a cleanup run is caught and logged inside the task
                    // itself.
                    ClickTracker.cleanClickPackages(appContext);
                } catch (Throwable ignored) {
                    AdLog.log("cleanClickPackage error :",ignored);
                }
            }
        }, 1, 3600, TimeUnit.SECONDS);

        CastEventLog.logInfo("cast extra event imp init success");
    }
}
