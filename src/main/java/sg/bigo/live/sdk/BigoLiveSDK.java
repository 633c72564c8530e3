package sg.bigo.live.sdk;

import android.app.Application;
import android.content.Context;

import java.util.Locale;

// Stub of BigoLiveSDK
public class BigoLiveSDK {
    /**
     * Every method in this class has an empty body, so calling them in any order, or with null
     * arguments, does nothing and throws nothing.
     */
    static public void init(Application app) {

    }

    static public void login(SDKLoginInfoListener loginInfoListener) {

    }

    static public void attachBaseContext(Context context){

    }

    /**
     * Show room list page
     * @param context - android context
     * @param locale - locale info
     */
    static public void startRoomListActivity(Context context, Locale locale) {

    }

    /**
     * Enter room
     * @param context
     * @param roomId
     * @param roomOwnerUid
     * @param SDKRoomInfoCallback
     */
    static public void startViewerActivity(Context context, String roomId, String roomOwnerUid, Object SDKRoomInfoCallback) {

    }

    /**
     * The callback is never invoked, so code waiting on it for hot room data will not proceed.
     */
    static public void getHotRoomInfo(SDKRoomInfoCallback sdkRoomInfoCallback) {

    }

    static public void updateUserInfo(LiveSdkUserInfo userInfo) {}

    static public void logout() {

    }

    /**
     * Any object, including null, is accepted and ignored.
     */
    static public void notifyThirdPartyLoginSuccess(Object object){

    }
}
