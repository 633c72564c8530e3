/*
 * Carries an error type code; DOWNLOAD_ERROR, valued 1, is the only named type.
 */
package net.telretec.event;

public class ErrorEvent {
    public static final int DOWNLOAD_ERROR = 1;

    public int errorType;

    public ErrorEvent(int type) {
        this.errorType = type;
    }

}
