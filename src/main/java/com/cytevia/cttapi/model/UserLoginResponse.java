package com.cytevia.cttapi.model;

import com.google.gson.Gson;

/**
 * @类名： UserLoginResponse
 * @描述：
 *   登录成功后返回的信息: the account, the SDK token of its session and the Firebase custom token
 *   the server issued for it. toString() gives it as JSON, the form it is saved in and handed to
 *   other apps.
 */
public class UserLoginResponse {

    /**
     * With no SerializedName, the field names are the JSON keys Gson reads and toString writes.
     */
    private String userId;
    private String userName;
    private String nickName;
    private String token;
    private String firebaseToken;

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getNickName() {
        return nickName;
    }

    public String getToken() {
        return token;
    }

    public String getFirebaseToken() {
        return firebaseToken;
    }

    @Override
    public String toString() {
        // The JSON holds every field, token and firebaseToken included. A new Gson is built on
        // each call.
        return new Gson().toJson(this);
    }
}
