package net.telretec.util;

import android.content.Context;

public class DpiUtil {
    /**
     * Rounds to the nearest pixel: 5dp at density 1.5 gives 8px.
     */
    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // The cast truncates; adding 0.5 first rounds positive values only.
        return (int) (dpValue * scale + 0.5f);
    }
}
