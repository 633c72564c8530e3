/*
 * A singleton that builds one PreferencesGlobal from the application context when the class is
 * first loaded. It hands that object out through getInstance and the mGlobal field.
 */
package net.telretec.util.preference;

import android.content.ContextWrapper;

import net.telretec.AppApplication;

public class AppPreferences {


    /**
     * Created eagerly in the static initializer, so AppApplication.getContext() must already
     * return a context when the class is first used.
     */
    private static AppPreferences ourInstance = new AppPreferences();

    public PreferencesGlobal mGlobal;

    public static class KEY {
        public static final String AUDIO_TYPE = "AUDIO_TYPE";
        public static final String SHOW_SCREEN_SHOT_TIP = "SHOW_SCREEN_SHOT_TIP";
    }

    private AppPreferences() {
        initSettingsWithContext(AppApplication.getContext());
    }

    public static AppPreferences getInstance() {
        return ourInstance;
    }

    private void initSettingsWithContext(ContextWrapper context) {
        mGlobal = new PreferencesGlobal(context);
    }
}
