/*
 * Configures the AdColony SDK once. It reads the app ID stored under key "6" of the shell config's
 * app keys and collects the key of each placement whose "6" network settings are present and
 * enabled. It then passes both to AdColony.configure. A lock with a double-checked static flag
 * stops concurrent callers from configuring twice, and a failure is logged and leaves the flag
 * unset, so a later call tries again.
 */
package com.pelderix.ads;

import android.app.Activity;

import com.adcolony.sdk.AdColony;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class AdColonyInitializer {
    private static boolean initialized = false;
    private static Lock lock = new ReentrantLock();

    /**
     * A thread safe way to initialize AdColony.
     *
     * @param activity    activity android Context.
     * @param shellConfig shell config holding the AdColony app ID and zone IDs.
     */
    public static void initialize(Activity activity, ShellConfig shellConfig) {
        // The first check skips the lock once configuration has succeeded.
        if (!initialized) {
            lock.lock();
            try {
                // The flag is checked again under the lock, because another thread may have
                // finished configuring while this one waited.
                if (!initialized) {
                    AdLog.log("init Adcolony");
                    String appId = shellConfig.getAppKeys().get("6");
                    List<String> listPlacementIds = new ArrayList<>();

                    Collection<AdConfig2> values = shellConfig.getPlacements().values();
                    for (AdConfig2 adConfig : values
                    ) {
                        Settings settings = adConfig.getNetworkSettings().get("6");
                        // Missing settings or a status of 0 leave the placement out of the list.
                        if (settings != null && settings.getStatus() != 0) {
                            listPlacementIds.add(settings.getKey());
                        }
                    }

                    AdColony.configure(activity, appId, listPlacementIds.toArray(new String[listPlacementIds.size()]));
                    // This is set only after configure returns, so a thrown error keeps it false.
                    initialized = true;
                }
            } catch (Throwable ex) {
                AdLog.log("setupAdcolony error", ex);
            } finally {
                // Unlocking in finally releases the lock even when the catch has handled an error.
                lock.unlock();

            }
        }
    }

}
