package net.telretec.model;

/**
 * One entry of a user's footprint log (see UserInfo).
 */
public class Footprint {

    private String content;
    /** seconds since the epoch */
    private long time;

    public String getContent() {
        return content;
    }

    /**
     * Seconds, not milliseconds: multiply by 1000 before building a java.util.Date.
     */
    public long getTime() {
        return time;
    }
}
