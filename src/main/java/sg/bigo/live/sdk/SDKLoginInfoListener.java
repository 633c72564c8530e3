/*
 * Supplies login data as fixed values, keeping no state and ignoring any input.
 */
package sg.bigo.live.sdk;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;

public class SDKLoginInfoListener {
    /**
     * Emits one fixed string and then completes, whatever realRequest is.
     */
    public Observable<String> getToken(boolean realRequest) {
        return Observable.just("stub!");
    }

    public Observable<LiveSdkUserInfo> doThirdPartyLogin() {
        return Observable.just(new LiveSdkUserInfo());
    }

    /**
     * Builds a new empty map on every call, so caller changes never persist.
     */
    public Map getExtraInfo() {
        return new HashMap();
    }

    public String getUserId() {
        return "stub!";
    }

    public String getAppID() {
        return "stub!";
    }

    public boolean getThirdPartyLoginState() {
        return false;
    }
}
