/*
 * Enables gt event logging when log.txt exists in the files directory. It then hands the
 * application context and shell config to the GtEventManager singleton; without a shell config the
 * manager is left uninitialized.
 */
package com.pelderix.ads;

import android.content.Context;

import com.aiming.mdt.sdk.shell.AdConfigHelper;

import java.io.File;

public class GtEventInitializer {
    public void initialize(Context context) {
        final File log = new File(context.getFilesDir(), "log.txt");
        GtEventLog.setEnabled(log.exists());

        //comes from shell config。
        ShellConfig shellConfig = AdConfigHelper.getShellConfig(context);
        if (shellConfig == null) {
            return;
        }

        GtEventManager.getInstance().initialize(context.getApplicationContext(), shellConfig);
        GtEventLog.debug("gt extra event imp init success");
    }
}
