/*
 * Stand-in for Firebase Core's FirebaseApp (com.google.firebase:firebase-common), which no registry
 * serves here. It only keeps the application context that the other Firebase stand-ins
 * (FirebaseAuth, FirebaseInstanceId) store their state with; it reads no google-services
 * configuration and reaches no server.
 */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    private static FirebaseApp sDefaultApp;

    private final Context mApplicationContext;

    private FirebaseApp(Context applicationContext) {
        mApplicationContext = applicationContext;
    }

    /**
     * Initialises the default app once; later calls return the same app. Another application (as a
     * test runner makes for each test, in one JVM) starts a new default app, as a new process would.
     */
    public static synchronized FirebaseApp initializeApp(Context context) {
        Context applicationContext = context.getApplicationContext();
        applicationContext = applicationContext != null ? applicationContext : context;
        // Firebase keeps the first default app for the whole process; this stub replaces it
        // whenever the application context differs.
        if (sDefaultApp == null || sDefaultApp.mApplicationContext != applicationContext) {
            sDefaultApp = new FirebaseApp(applicationContext);
        }
        return sDefaultApp;
    }

    public static synchronized FirebaseApp getInstance() {
        if (sDefaultApp == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process. "
                    + "Make sure to call FirebaseApp.initializeApp(Context) first.");
        }
        return sDefaultApp;
    }

    public Context getApplicationContext() {
        return mApplicationContext;
    }
}
