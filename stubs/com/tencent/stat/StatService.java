/*
 * Stand-in for Tencent's MTA statistics SDK (com.tencent.stat), which no registry serves here.
 * It records and sends nothing.
 */
package com.tencent.stat;

import android.content.Context;

import java.util.Properties;

public class StatService {

    public static void trackCustomKVEvent(Context context, String event, Properties properties) {
    }
}
