/*
 * Menu entry whose type the constructor derives from the icon resource and the name: icon 0 with
 * an empty name makes a separator, icon 0 alone makes a no-icon item, and anything else makes a
 * normal item.
 */
package net.telretec.model;

import android.text.TextUtils;

import java.io.Serializable;

public class LeftMenuItem implements Serializable {
    private static final int NO_ICON = 0;

    public int icon;
    public String name;
    public String webUrl;

    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_NO_ICON = 1;
    public static final int TYPE_SEPARATOR = 2;

    public int type;

    /**
     * Every non-separator needs a name, so a nonzero icon with an empty or null name, e.g.
     * (iconRes, ""), throws IllegalArgumentException.
     */
    public LeftMenuItem(int iconRes, String name, String webUrl) {
        icon = iconRes;
        this.name = name;
        this.webUrl = webUrl;
        if (iconRes == NO_ICON && TextUtils.isEmpty(name)) {
            type = TYPE_SEPARATOR;
        } else if (iconRes == NO_ICON) {
            type = TYPE_NO_ICON;
        } else {
            type = TYPE_NORMAL;
        }
        if (type != TYPE_SEPARATOR && TextUtils.isEmpty(name)) {
            throw new IllegalArgumentException("you need set a name for a non-SEPARATOR item");
        }
    }

    /**
     * Applies the same type rules as the three-argument form but leaves webUrl null.
     */
    public LeftMenuItem(int iconRes, String name) {
        icon = iconRes;
        this.name = name;
        if (iconRes == NO_ICON && TextUtils.isEmpty(name)) {
            type = TYPE_SEPARATOR;
        } else if (iconRes == NO_ICON) {
            type = TYPE_NO_ICON;
        } else {
            type = TYPE_NORMAL;
        }
        if (type != TYPE_SEPARATOR && TextUtils.isEmpty(name)) {
            throw new IllegalArgumentException("you need set a name for a non-SEPARATOR item");
        }
    }

    public LeftMenuItem(String name) {
        this(0, name);
    }

    /**
     * Chains through this(null) to this(0, null), so the result is always a separator.
     */
    public LeftMenuItem() {
        this(null);
    }

}
