/*
 * Stand-in for Firebase Auth's UserInfo (com.google.firebase:firebase-auth), which no registry
 * serves here: one entry of FirebaseUser.getProviderData(), naming the provider that signed the
 * user in ("firebase" for a custom-token sign-in).
 */
package com.google.firebase.auth;

public interface UserInfo {

    String getProviderId();
}
