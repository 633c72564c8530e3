package net.telretec.event;

/**
 * Posted sticky after the VIP ticket check, with whether the ticket was verified.
 */
public class VipLoginEvent {
    private boolean isVip;

    /**
     * false only says the ticket was not verified; the event carries no reason.
     */
    public VipLoginEvent(boolean isVip) {
        this.isVip = isVip;
    }

    public boolean isVip() {
        return isVip;
    }
}
