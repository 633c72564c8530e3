package com.pelderix.ads;

import android.content.Context;

import com.aiming.mdt.sdk.shell.AdConfigHelper;

import java.io.File;

public class AtEventInitializer {
    /**
     * Enables at extra event imp.
     * @param context application android Context.
     */
    public void initialize(Context context) {
        try {
            File log = new File(context.getFilesDir(), "log.txt");
            // Debug logging is on only while log.txt exists in the app files directory.
            DebugLog.setDebug(log.exists());

            if (AdConfigHelper.getShellConfig(context) == null) {
                // Disables at ext event when cfg is invalid.
                return;
            }

            AtEventManager.getInstance().registerCallback(context.getApplicationContext());
            DebugLog.logDebug("at extra event imp init success");
        } catch (Throwable tr) {
            DebugLog.logError("at init error", tr);
        }
    }

}
