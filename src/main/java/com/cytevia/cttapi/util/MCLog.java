package com.cytevia.cttapi.util;

import android.util.Log;

/**
 * @类名： MCLog
 * @描述：
 *   SDK 日志, written to the Android log.
 */
public class MCLog {

    /**
     * Each level maps one to one onto android.util.Log.
     */
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
