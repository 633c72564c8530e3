package com.cytevia.cttapi.model;

/**
 * @类名： ChannelAndGameinfo
 * @描述：
 *   平台用户信息: the SDK account with its nickname and its platform coin (PTB) balance.
 */
public class ChannelAndGameinfo {

    private String id;
    private String nickName;
    private float platformMoney;

    public ChannelAndGameinfo() {
    }

    /**
     * What a login answer tells of the user, before the first info request brings the balance.
     */
    public ChannelAndGameinfo(UserLoginResponse loginResponse) {
        // platformMoney stays 0.0, because a login answer carries no balance.
        id = loginResponse.getUserId();
        nickName = loginResponse.getNickName();
    }

    public String getId() {
        return id;
    }

    public String getNickName() {
        return nickName;
    }

    public float getPlatformMoney() {
        // 0.0 when the answer held no balance.
        return platformMoney;
    }
}
