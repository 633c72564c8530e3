/*
 * Takes profile values through setters that store nothing, so nothing set here can be read back.
 */
package sg.bigo.live.sdk;

public class LiveSdkUserInfo {
    /**
     * All four login-type constants share one literal, so they cannot be told apart by value.
     */
    public static final String OTHER = "stub!";
    public static final String FACEBOOK  = "stub!";
    public static final String GOOGLE = "stub!";
    public static final String TWITTER = "stub!";

    public static class LocationStruct {}

    public void setLoginName(String loginName){

    }

    public void setAvatar(String avatar) {
    }

    public void setNickName(String nickName) {
    }

    public void setLoginType(String loginType) {
    }

    public void setLocation(LocationStruct locationStruct) {
    }

}
