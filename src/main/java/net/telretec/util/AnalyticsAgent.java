package net.telretec.util;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Records analytics events on the device (logcat and an in-memory list); nothing is sent.
 */
public class AnalyticsAgent {
    private static final String TAG = "AnalyticsAgent";
    private static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    public static class Param {
        private final String key;
        private final String value;

        public Param(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Stores the event as "name" or "name key=value, key=value".
     */
    public static void onEvent(Context context, String event, Param... params) {
        StringBuilder record = new StringBuilder(event);
        for (int i = 0; i < params.length; i++) {
            record.append(i == 0 ? " " : ", ").append(params[i].getKey()).append('=').append(params[i].getValue());
        }
        events.add(record.toString());
        Log.i(TAG, record.toString());
    }

    /**
     * The events recorded in this process, oldest first.
     */
    public static List<String> getEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }
}
