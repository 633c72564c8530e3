/*
 * Stand-in for Firebase Auth's UserProfileChangeRequest (com.google.firebase:firebase-auth), which
 * no registry serves here: the display name that FirebaseUser.updateProfile stores.
 */
package com.google.firebase.auth;

public class UserProfileChangeRequest {

    final String mDisplayName;

    private UserProfileChangeRequest(String displayName) {
        mDisplayName = displayName;
    }

    public static class Builder {

        private String mDisplayName;

        public Builder setDisplayName(String displayName) {
            mDisplayName = displayName;
            return this;
        }

        public UserProfileChangeRequest build() {
            return new UserProfileChangeRequest(mDisplayName);
        }
    }
}
