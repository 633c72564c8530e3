/*
 * Data holder for one balance change: an amount, a numeric reason code and a time. The static
 * getStringResByReason maps a reason code to a string resource id, and getReasonStringRes applies
 * it to this entry's own code.
 */
package net.telretec.model;

import net.telretec.R;

public class UserBalanceChangeLogResponse {

    /**
     * Kept as a String, so no arithmetic or rounding happens here.
     */
    private String amount;
    private int reason;
    private long time;

    /**
     * Codes 1 to 9 each map to their own string. Code 0 and every other value fall to
     * reason_other, because default is placed before case 0 and falls through to it; for example,
     * 12 or -1 both give reason_other.
     */
    public static int getStringResByReason(int reason) {
        switch (reason) {
            default:
            case 0:
                return R.string.reason_other;
            case 1:
                return R.string.reason_login_7_days;
            case 2:
                return R.string.reason_register;
            case 3:
                return R.string.reason_write_comment;
            case 4:
                return R.string.reason_watch_video_ad;
            case 5:
                return R.string.reason_invite;
            case 6:
                return R.string.reason_online_1_min;
            case 7:
                return R.string.reason_online_5_min;
            case 8:
                return R.string.reason_online_15_min;
            case 9:
                return R.string.reason_online_60_min;
        }
    }

    public String getAmount() {
        return amount;
    }

    public int getReason() {
        return reason;
    }

    /**
     * Convenience method that turns the stored code into a resource id, with the same fallback for
     * unknown codes.
     */
    public int getReasonStringRes() {
        return getStringResByReason(getReason());
    }

    public long getTime() {
        return time;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setReason(int reason) {
        this.reason = reason;
    }

    public void setTime(long time) {
        this.time = time;
    }

}
