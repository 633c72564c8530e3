package net.telretec.util;

import android.content.Context;
import android.util.Log;

/**
 * Records analytics events on the device (logcat); nothing is sent.
 */
public class AnalyticsAgent {
    private static final String TAG = "AnalyticsAgent";

    public static class Param {
        private final String key;
        private final String value;

        public Param(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    /**
     * Logs the event as "name" or "name key=value, key=value".
     */
    public static void onEvent(Context context, String event, Param... params) {
        StringBuilder record = new StringBuilder(event);
        for (int i = 0; i < params.length; i++) {
            record.append(i == 0 ? " " : ", ").append(params[i].key).append('=').append(params[i].value);
        }
        Log.i(TAG, record.toString());
    }
}
