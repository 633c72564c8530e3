package net.telretec.model;

/**
 * State of the timed reward: act is the amount just claimed (a decimal string, or null),
 * status 1 means it can be claimed now and 2 that countdown seconds remain.
 */
public class ClaimResponse {

    private String act;
    private int status;
    private int countdown;

    public String getAct() {
        return act;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Seconds left, only meaningful when status is 2; for example, 90 means the reward can be
     * claimed in 1:30.
     */
    public int getCountdown() {
        return countdown;
    }
}
