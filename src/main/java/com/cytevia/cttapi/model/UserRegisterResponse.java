package com.cytevia.cttapi.model;

/**
 * @类名： UserRegisterResponse
 * @描述：
 *   注册成功后返回的账号. The server never sends the password back: it is copied from the request
 *   only when the register call asked to cache it.
 */
public class UserRegisterResponse {

    private String userId;
    private String userName;
    private String password;

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        // null unless setPassword was called.
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
