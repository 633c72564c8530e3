/*
 * Stand-in for Firebase Auth's FacebookAuthProvider (com.google.firebase:firebase-auth), which no
 * registry serves here. The credential it makes cannot be checked here: see
 * FirebaseAuth.signInWithCredential.
 */
package com.google.firebase.auth;

public class FacebookAuthProvider {

    /**
     * accessToken is ignored; the credential only names its provider.
     */
    public static AuthCredential getCredential(String accessToken) {
        return new AuthCredential("facebook.com");
    }
}
