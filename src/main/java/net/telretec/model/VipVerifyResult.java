package net.telretec.model;

/**
 * Answer of the VIP check: the ticket's expiry and check time (seconds). The app clears
 * udid and is_vip and sets hash before storing the ticket.
 */
public class VipVerifyResult {

    private int expire;
    private int checktime;
    private String udid;
    private Integer is_vip;
    private String hash;

    public int getExpire() {
        return expire;
    }

    public int getChecktime() {
        return checktime;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public void setIs_vip(Integer is_vip) {
        this.is_vip = is_vip;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }
}
