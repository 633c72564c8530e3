package net.telretec.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import java.util.Locale;

import net.telretec.util.preference.SharedUtil;

/**
 * Applies the language picked in the settings (a tag such as "en" or "zh-CN", stored under
 * SharedUtil.LANGUAGE_CUSTOMIZED) to the app's resources.
 */
public class LanguageUtil {
    private static boolean selectedLanguageSet = false;

    /**
     * Whether setSelectedLanguage has run in this process.
     */
    public static boolean isSetSelectedLanguage() {
        return selectedLanguageSet;
    }

    /**
     * With no language picked the resources keep the system language.
     */
    public static void setSelectedLanguage(Context context) {
        String language = SharedUtil.getString(context, SharedUtil.LANGUAGE_CUSTOMIZED, "");
        if (!TextUtils.isEmpty(language)) {
            // forLanguageTag splits only on '-', so an underscore form such as "zh_CN" is turned
            // into "zh-CN" first.
            Locale locale = Locale.forLanguageTag(language.replace('_', '-'));
            // Also changes the locale used by formatting that relies on Locale.getDefault, such as
            // dates and numbers.
            Locale.setDefault(locale);
            updateLocale(context.getResources(), locale);
            // Activity and application hold separate Resources, so both are updated and strings
            // loaded through the application context follow too.
            if (context.getApplicationContext() != null) {
                updateLocale(context.getApplicationContext().getResources(), locale);
            }
        }
        // Set even when no language was picked, since the flag records only that the call ran.
        selectedLanguageSet = true;
    }

    private static void updateLocale(Resources resources, Locale locale) {
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
