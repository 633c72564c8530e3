/*
 * Stand-in for Firebase Instance ID's FirebaseInstanceId (com.google.firebase:firebase-iid), which
 * no registry serves here. There is no Firebase Cloud Messaging server to register with, so the
 * token of this install is made on this device (random, kept in SharedPreferences) and stays the
 * same until deleteInstanceId(); the app sends it to its own server as its push token.
 */
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.io.IOException;
import java.security.SecureRandom;

public class FirebaseInstanceId {

    private static final String PREFS_NAME = "com.google.firebase.iid.standin";
    private static final String KEY_TOKEN = "token";

    private static FirebaseInstanceId sInstance;

    private final SharedPreferences mPrefs;

    private FirebaseInstanceId(Context context) {
        mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseInstanceId(FirebaseApp.getInstance().getApplicationContext());
        }
        return sInstance;
    }

    public synchronized Task<InstanceIdResult> getInstanceId() {
        String token = mPrefs.getString(KEY_TOKEN, null);
        if (token == null) {
            // Like an FCM token: the instance id, a colon, then a longer random part.
            token = randomString(8) + ":" + randomString(105);
            // 8 bytes give 11 base64url characters and 105 give 140, so the token is 152
            // characters.
            mPrefs.edit().putString(KEY_TOKEN, token).apply();
        }
        final String result = token;
        return Tasks.forResult(new InstanceIdResult() {
            @Override
            public String getToken() {
                return result;
            }
        });
    }

    /**
     * Forgets the token; the next getInstanceId() makes a new one. A blocking call, refused on the
     * main thread as Firebase refuses it.
     */
    public synchronized void deleteInstanceId() throws IOException {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            throw new IOException("MAIN_THREAD");
        }
        // commit, not apply: the token is gone once this returns.
        mPrefs.edit().remove(KEY_TOKEN).commit();
    }

    private static String randomString(int bytes) {
        byte[] random = new byte[bytes];
        new SecureRandom().nextBytes(random);
        return Base64.encodeToString(random, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
