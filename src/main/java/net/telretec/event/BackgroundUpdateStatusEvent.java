/*
 * Carries the progress of a background update download to subscribers.
 */
package net.telretec.event;

public class BackgroundUpdateStatusEvent {

    public final String versionCode;
    public final String fileHash;
    public final long currentOffset;
    public final long totalLength;
    /**
     * The only field that is not final, so it can change after the event is built.
     */
    public boolean complete;

    public BackgroundUpdateStatusEvent(String versionCode, String fileHash, long currentOffset,
                                       long totalLength, boolean complete) {
        this.versionCode = versionCode;
        this.fileHash = fileHash;
        this.currentOffset = currentOffset;
        this.totalLength = totalLength;
        this.complete = complete;
    }

}
