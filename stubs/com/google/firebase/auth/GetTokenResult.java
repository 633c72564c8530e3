/*
 * Stand-in for Firebase Auth's GetTokenResult (com.google.firebase:firebase-auth), which no
 * registry serves here: the token that FirebaseAuth.getAccessToken(boolean) yields.
 */
package com.google.firebase.auth;

public class GetTokenResult {

    private final String mToken;

    GetTokenResult(String token) {
        mToken = token;
    }

    public String getToken() {
        return mToken;
    }
}
