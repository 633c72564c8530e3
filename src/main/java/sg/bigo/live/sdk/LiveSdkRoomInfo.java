/*
 * Answers room queries without holding any state: every String getter returns one fixed literal,
 * and the audience count is always zero.
 */
package sg.bigo.live.sdk;

public class LiveSdkRoomInfo {
    public String getRoomId() {
        return "stub!";
    }

    public String getRoomTitle() {
        return "stub!";
    }

    public String getRoomCover() {
        return "stub!";
    }

    public String getRoomOwnerName() {
        return "stub!";
    }

    public String getRoomOwnerUid() {
        return "stub!";
    }

    public String getmRooOwnerAvatar() {
        return "stub!";
    }

    public int getRoomAudienceCount() {
        return 0;
    }
}
