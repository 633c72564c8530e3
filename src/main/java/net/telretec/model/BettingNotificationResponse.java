package net.telretec.model;

/**
 * A notification of the betting rooms.
 */
public class BettingNotificationResponse {

    /**
     * Plain text as sent; nothing here trims or escapes it.
     */
    private String content;

    public String getContent() {
        return content;
    }
}
