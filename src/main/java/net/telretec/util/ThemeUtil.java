package net.telretec.util;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;

public class ThemeUtil {
    /**
     * Resolves a colour attribute of the context's theme, such as R.attr.colorAccent. An attribute
     * that points at a colour resource is read from that resource; an attribute the theme lacks
     * gives 0 (transparent).
     */
    public static int getColor(Context context, int attrRes) {
        TypedValue typedValue = new TypedValue();
        // resolveRefs is true, so a chain of references ends at its final value.
        if (!context.getTheme().resolveAttribute(attrRes, typedValue, true)) {
            return 0;
        }
        // Literal colours hold the ARGB value in data; anything else is read as a colour resource
        // by its id.
        if (typedValue.type >= TypedValue.TYPE_FIRST_COLOR_INT && typedValue.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return typedValue.data;
        }
        return ContextCompat.getColor(context, typedValue.resourceId);
    }
}
