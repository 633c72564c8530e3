/*
 * Singleton that keeps app-wide counters in the global AppPreferences store.
 */
package net.telretec.system;

import net.telretec.system.preference.AppPreferences;

public class AppStatesManager {
    public static final String KEY_SHOW_TWITTER_FOLLOW = "KEY_SHOW_TWITTER_FOLLOW";
    public static final String KEY_LAUNCH_TIMES = "KEY_LAUNCH_TIMES";

    private static AppStatesManager ourInstance = new AppStatesManager();

    public static AppStatesManager getInstance() {
        return ourInstance;
    }

    private AppStatesManager() {
    }

    public int getLaunchTime(){
        // Reads and increments the launch counter in one call and returns the value from before
        // the increment: 0 on the first call, 1 on the second.
        int times = AppPreferences.getInstance().mGlobal.getIntValue(KEY_LAUNCH_TIMES, 0);
        AppPreferences.getInstance().mGlobal.setIntValue(KEY_LAUNCH_TIMES, times + 1);
        return times;
    }


}
