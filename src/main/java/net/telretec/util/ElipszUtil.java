package net.telretec.util;

import android.text.TextUtils;
import android.widget.TextView;

public class ElipszUtil {
    /**
     * Text too long for the view ends in "...".
     */
    public static void ellipi(TextView textView) {
        // Takes effect only when the view limits its lines, such as with maxLines or singleLine.
        textView.setEllipsize(TextUtils.TruncateAt.END);
    }
}
