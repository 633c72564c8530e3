/*
 * Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics), which no registry
 * serves here. logEvent sends nothing: it keeps each event in a list, which getLoggedEvents()
 * returns, and writes it to the log.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";

    private static FirebaseAnalytics sInstance;

    private final List<Event> mEvents = new ArrayList<>();

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseAnalytics();
        }
        return sInstance;
    }

    public void logEvent(String name, Bundle params) {
        Bundle copy = params != null ? new Bundle(params) : new Bundle();
        synchronized (mEvents) {
            mEvents.add(new Event(name, copy));
        }
        StringBuilder text = new StringBuilder(name);
        for (String key : copy.keySet()) {
            text.append(' ').append(key).append('=').append(copy.get(key));
        }
        Log.i(TAG, text.toString());
    }

    /**
     * The events logged so far, oldest first.
     */
    public List<Event> getLoggedEvents() {
        synchronized (mEvents) {
            return new ArrayList<>(mEvents);
        }
    }

    public static class Event {

        public final String name;
        public final Bundle params;

        Event(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }
    }
}
