package net.telretec.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.telretec.AppApplication;

/**
 * Remembers the day (yyyyMMdd, local time) on which each key was last logged, in its own
 * preferences file, so a flow can run once a day per key.
 */
public class DownloadEventLog {
    private static final String FILE_NAME = "net.telretec.download_event_log";
    /**
     * Built from the application context on first use, so holding it keeps no activity alive.
     */
    private static DownloadEventLog ourInstance;

    private final SharedPreferences mPreferences;

    public static synchronized DownloadEventLog getInstance() {
        if (ourInstance == null) {
            ourInstance = new DownloadEventLog(AppApplication.getContext());
        }
        return ourInstance;
    }

    private DownloadEventLog(Context context) {
        mPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public void put(String key) {
        // apply updates memory at once and writes to disk in the background, so isExistsAtToday
        // sees the new day straight away.
        mPreferences.edit().putString(key, today()).apply();
    }

    public boolean isExistsAtToday(String key) {
        return today().equals(mPreferences.getString(key, null));
    }

    private static String today() {
        // A new formatter each call, as SimpleDateFormat is not thread-safe; the default time zone
        // makes the day change at local midnight.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }
}
