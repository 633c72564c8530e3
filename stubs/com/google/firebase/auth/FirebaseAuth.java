/*
 * Stand-in for Firebase Auth's FirebaseAuth (com.google.firebase:firebase-auth), which no registry
 * serves here. It reaches no Firebase server and keeps the signed-in user on this device
 * (SharedPreferences), so the user stays signed in across restarts until signOut().
 *
 * signInWithCustomToken takes the custom token that the app's own server issues after it has
 * checked the user's credentials: a JWT (header.payload.signature, base64url) whose payload holds
 * the user's "uid" and may hold "exp" (seconds since the epoch) and "claims", as Firebase custom
 * tokens do. The signature is the server's and is not checked here; a token without a uid, or past
 * its exp, is refused. A non-empty "name" in the claims is the account's display name as the
 * server keeps it (Firebase keeps the profile on its server); without one the user gets back the
 * display name this device kept for that uid. getAccessToken(boolean) yields that same
 * server-issued token, which the app sends back to its server as the "idToken" of the login, so
 * the server can check its own signature.
 * signInWithCredential (Facebook) fails: no Facebook account can be checked here.
 */
package com.google.firebase.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth firebaseAuth);
    }

    private static final String PREFS_NAME = "com.google.firebase.auth.standin";
    private static final String KEY_UID = "uid";
    private static final String KEY_CUSTOM_TOKEN = "custom_token";
    private static final String KEY_DISPLAY_NAME_PREFIX = "display_name:";

    private static FirebaseAuth sInstance;

    private final FirebaseApp mApp;
    private final SharedPreferences mPrefs;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final List<AuthStateListener> mListeners = new CopyOnWriteArrayList<>();
    private FirebaseUser mCurrentUser;

    private FirebaseAuth(FirebaseApp app) {
        mApp = app;
        mPrefs = app.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String uid = mPrefs.getString(KEY_UID, null);
        if (uid != null) {
            mCurrentUser = new FirebaseUser(this, uid, mPrefs.getString(KEY_CUSTOM_TOKEN, null),
                    mPrefs.getString(KEY_DISPLAY_NAME_PREFIX + uid, null));
        }
    }

    public static synchronized FirebaseAuth getInstance() {
        // one per default app: a new one comes with a new application
        if (sInstance == null || sInstance.mApp != FirebaseApp.getInstance()) {
            sInstance = new FirebaseAuth(FirebaseApp.getInstance());
        }
        return sInstance;
    }

    public FirebaseUser getCurrentUser() {
        return mCurrentUser;
    }

    public String getUid() {
        FirebaseUser user = mCurrentUser;
        return user != null ? user.getUid() : null;
    }

    /**
     * The listener hears the current state at once (on the main thread) and then every sign-in and
     * sign-out.
     */
    public void addAuthStateListener(final AuthStateListener listener) {
        mListeners.add(listener);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAuthStateChanged(FirebaseAuth.this);
            }
        });
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        mListeners.remove(listener);
    }

    public Task<AuthResult> signInWithCustomToken(String token) {
        JSONObject payload;
        try {
            payload = readCustomToken(token);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
        String uid = payload.optString("uid");
        JSONObject claims = payload.optJSONObject("claims");
        String name = claims != null ? claims.optString("name", "") : "";
        // Without a name from the server, a returning user gets back the one this device kept.
        mCurrentUser = new FirebaseUser(this, uid, token,
                name.isEmpty() ? mPrefs.getString(KEY_DISPLAY_NAME_PREFIX + uid, null) : name);
        // The display name is not stored here; only updateProfile stores one for the uid.
        mPrefs.edit().putString(KEY_UID, uid).putString(KEY_CUSTOM_TOKEN, token).apply();
        notifyAuthStateListeners();
        return Tasks.forResult(new AuthResult() {
        });
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        return Tasks.forException(new Exception("A " + credential.mProvider
                + " credential cannot be verified here; sign in with the app's account."));
    }

    public void signOut() {
        mCurrentUser = null;
        // Display names stay stored by uid, so a later sign-in of the same uid without a name
        // claim gets its name back.
        mPrefs.edit().remove(KEY_UID).remove(KEY_CUSTOM_TOKEN).apply();
        notifyAuthStateListeners();
    }

    /**
     * The token of the signed-in user: the custom token its sign-in used. The task is already
     * complete, so getResult() may be read at once.
     */
    public Task<GetTokenResult> getAccessToken(boolean forceRefresh) {
        FirebaseUser user = mCurrentUser;
        if (user == null) {
            return Tasks.forException(new Exception("Please sign in before trying to get a token."));
        }
        return Tasks.forResult(new GetTokenResult(user.getCustomToken()));
    }

    void saveDisplayName(FirebaseUser user) {
        mPrefs.edit().putString(KEY_DISPLAY_NAME_PREFIX + user.getUid(), user.getDisplayName()).apply();
    }

    private void notifyAuthStateListeners() {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (AuthStateListener listener : mListeners) {
                    listener.onAuthStateChanged(FirebaseAuth.this);
                }
            }
        });
    }

    private static JSONObject readCustomToken(String token) throws Exception {
        String[] parts = token == null ? new String[0] : token.split("\\.");
        if (parts.length != 3) {
            throw new Exception("The custom token format is incorrect.");
        }
        JSONObject payload;
        try {
            byte[] bytes = Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            payload = new JSONObject(new String(bytes, StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new Exception("The custom token format is incorrect.", e);
        }
        String uid = payload.optString("uid", "");
        if (uid.isEmpty()) {
            throw new Exception("The custom token has no uid.");
        }
        long exp = payload.optLong("exp", 0);
        // exp is in seconds, hence the 1000; a missing or zero exp never expires here.
        if (exp != 0 && exp * 1000 < System.currentTimeMillis()) {
            throw new Exception("The custom token has expired.");
        }
        return payload;
    }
}
