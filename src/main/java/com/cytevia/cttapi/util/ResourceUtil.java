/*
 * Looks up Android string resources, optionally formatted with arguments, using either a given
 * Context or the application Context held by the CttApi singleton.
 */
package com.cytevia.cttapi.util;

import android.content.Context;

import com.cytevia.cttapi.request.CttApi;

/**
 * @类名： ResourceUtil
 * @描述：
 *   资源工具类
 */
public class ResourceUtil {

    public static String format(int id, Object... args) {
        return format(getContext(), id, args);
    }

    public static String format(Context c, int id, Object... args) {
        return String.format(c.getString(id), args);
    }

    private static Context getContext() {
        return CttApi.getInstance().getApplicationContext();
    }

    public static String getString(int id) {
        return getString(getContext(), id);
    }

    private static String getString(Context c, int id) {
        // Only this lookup guards against a null Context, returning an empty string; the format
        // overloads have no such check.
        return c == null ? "" : c.getString(id);
    }

}
