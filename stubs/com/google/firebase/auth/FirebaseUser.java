/*
 * Stand-in for Firebase Auth's FirebaseUser (com.google.firebase:firebase-auth), which no registry
 * serves here: the user that FirebaseAuth signed in with a custom token from the app's server.
 * Its display name is kept by FirebaseAuth on this device.
 */
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.List;

public class FirebaseUser {

    private static final UserInfo FIREBASE_PROVIDER = new UserInfo() {
        @Override
        public String getProviderId() {
            return "firebase";
        }
    };

    private final FirebaseAuth mAuth;
    private final String mUid;
    private final String mCustomToken;
    private String mDisplayName;

    FirebaseUser(FirebaseAuth auth, String uid, String customToken, String displayName) {
        mAuth = auth;
        mUid = uid;
        mCustomToken = customToken;
        mDisplayName = displayName;
    }

    public String getUid() {
        return mUid;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    /**
     * A custom-token sign-in carries no photo, and nothing here sets one.
     */
    public Uri getPhotoUrl() {
        return null;
    }

    /**
     * A custom-token sign-in carries no email, and nothing here sets one.
     */
    public String getEmail() {
        return null;
    }

    /**
     * The only way in is a custom token, whose provider is "firebase".
     */
    public List<? extends UserInfo> getProviderData() {
        return Collections.singletonList(FIREBASE_PROVIDER);
    }

    public Task<Void> updateProfile(UserProfileChangeRequest request) {
        // A request that never set a name clears it here, where Firebase leaves an unset field
        // unchanged.
        mDisplayName = request.mDisplayName;
        mAuth.saveDisplayName(this);
        return Tasks.forResult(null);
    }

    String getCustomToken() {
        return mCustomToken;
    }
}
