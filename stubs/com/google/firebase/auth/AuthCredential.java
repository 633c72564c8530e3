/*
 * Stand-in for Firebase Auth's AuthCredential (com.google.firebase:firebase-auth), which no
 * registry serves here: a third-party credential for FirebaseAuth.signInWithCredential, naming its
 * provider.
 */
package com.google.firebase.auth;

public class AuthCredential {

    final String mProvider;

    AuthCredential(String provider) {
        mProvider = provider;
    }
}
