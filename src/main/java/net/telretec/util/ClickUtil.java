package net.telretec.util;

public class ClickUtil {
    private static final long MIN_CLICK_DELAY_TIME = 1000;
    /**
     * Shared by every caller: an accepted click on one view makes clicks on any other view wait a
     * second too.
     */
    private static long lastClickTime = 0;

    /**
     * True when at least a second has passed since the last accepted click; a refused click does
     * not restart the wait.
     */
    public static boolean normalClick() {
        long now = System.currentTimeMillis();
        if (now - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = now;
            return true;
        }
        return false;
    }
}
