/*
 * Shows short toasts, reusing one shared Toast so that a new message replaces the text on screen
 * instead of stacking another toast.
 */
package com.cytevia.cttapi.util;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

/**
 * @类名： ToastUtil
 * @描述：
 *   Toast工具类
 */
public class ToastUtil {

    /**
     * Created on the first showToast call with that call's Context, and reused for every later
     * message.
     */
    protected static Toast toast;
    private static long oldTime;
    private static long currentTime;
    private static String oldMsg;

    /**
     * 显示短时间的Toast提示信息
     */
    public static void show(Context context, String message) {
        showToast(context, message);
    }

    public static void showToast(Context context, int resId) {
        showToast(context, context.getString(resId));
    }

    private static void showToast(Context context, String message) {
        if (toast == null) {
            toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
            toast.show();
            oldTime = System.currentTimeMillis();
        } else {
            currentTime = System.currentTimeMillis();
            // A repeated message just shows the toast again; a different message is stored in
            // oldMsg and swapped into the existing toast with setText.
            if (message.equals(oldMsg)) {
                if (currentTime - oldTime > 0) {
                    toast.show();
                }
            } else {
                oldMsg = message;
                toast.setText(message);
                toast.show();
            }
        }
        oldTime = currentTime;
    }

    /**
     * 在多线程中使用
     */
    public static void showToastInThread(final Activity context, final String message) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Builds a fresh Toast each time rather than using the shared one, so it leaves
                // oldMsg and the timing fields untouched.
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

}
