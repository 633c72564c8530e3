package com.cytevia.cttapi.model;

import com.cytevia.cttapi.request.CttApi;

/**
 * @类名： PersonalCenterModel
 * @描述：
 *   个人中心: the platform account signed in through CttApi, as the payment requests send it.
 *   Both values are null while no account is signed in.
 */
public class PersonalCenterModel {

    /**
     * Holds no state of its own. Each getter reads CttApi's login at the moment of the call, so a
     * sign-in or sign-out shows at once.
     */
    private static PersonalCenterModel instance;

    private PersonalCenterModel() {
    }

    public static synchronized PersonalCenterModel getInstance() {
        if (instance == null) {
            instance = new PersonalCenterModel();
        }
        return instance;
    }

    //账号
    public String getAccount() {
        UserLoginResponse loginResponse = CttApi.getInstance().getLoginResponse();
        // null also when the login has no user name.
        return loginResponse == null ? null : loginResponse.getUserName();
    }

    public String getUserId() {
        UserLoginResponse loginResponse = CttApi.getInstance().getLoginResponse();
        return loginResponse == null ? null : loginResponse.getUserId();
    }
}
