/*
 * Stand-in for the Bigo Live SDK's room callback, missing beside the SDK stubs in src/main/java/sg/bigo (the SDK is not served).
 */
package sg.bigo.live.sdk;

import java.util.List;

/**
 * Receives the hot live rooms that BigoLiveSDK.getHotRoomInfo finds.
 */
public interface SDKRoomInfoCallback {

    void getRoomInfoList(List<LiveSdkRoomInfo> roomList, boolean isFree, int isDownload);
}
