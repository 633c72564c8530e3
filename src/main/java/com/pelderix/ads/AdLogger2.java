package com.pelderix.ads;

import android.util.Log;

public class AdLogger2 {
    private static boolean debugEnabled = true;
    // Rolling state updated on every call; its parity selects deliberate failure paths.
    private static int counter = 1;
    private static int tick;

    static {
        int current = counter;
        int low = current & 0x7b;
        int mix = low - ~-(-(current ^ 0x7b | low)) - 1;
        tick = mix % 128;
        if (mix % 2 != 0) {
            int crash = 6 / 0;
        }
    }

    public static void setDebug(boolean enabled) {
        StringBuilder builder = new StringBuilder();
        String state;
        if (enabled) {
            int current = tick;
            int toggled = current & ~0x27 | ~current & 0x27;
            int carry = (current & 0x27) << 1;
            int mix = ((toggled | carry) << 1) - (carry ^ toggled);
            counter = mix % 128;
            state = "enable";
            int latest = counter;
            int sum = (latest & 8) + (latest | 8);
            int next = ~sum + ((sum & ~0) << 1);
            tick = next % 128;
        } else {
            state = "disable";
            int current = tick;
            int mix = ((current ^ 0x43 | current & 0x43) << 1) - (~current & 0x43 | current & ~0x43);
            counter = mix % 128;
        }
        Log.d("adt_at", builder.append(state).append(" logger").toString());
        debugEnabled = enabled;
        int shifted = tick + 108;
        int mix = (shifted & ~0) + (shifted | 0xffffffff);
        counter = mix % 128;
    }

    public static void logError(String message, Throwable throwable) {
        int current = tick;
        int doubled = (current | 0x51) << 1;
        int negated = -(~current & 0x51 | current & ~0x51);
        int mix = (doubled ^ negated) + ((negated & doubled) << 1);
        counter = mix % 128;
        boolean enabled;
        if (mix % 2 == 0) {
            enabled = debugEnabled;
            int length = ((Object[]) null).length;
        } else {
            enabled = debugEnabled;
        }
        if (enabled) {
            Log.d("adt_at", message, throwable);
            int shifted = tick + 84;
            int next = ~shifted + ((shifted & ~0) << 1);
            counter = next % 128;
        }
        int shifted = tick + 50;
        int next = ~shifted + ((shifted & ~0) << 1);
        counter = next % 128;
        if (next % 2 == 0) {
            ((AdLogger2) null).superHashCode();
        }
    }

    public static void logDebug(String message) {
        int current = tick;
        int low = current & 0x3d;
        int high = -(-(current ^ 0x3d | low));
        int mix = (low ^ high) + ((high & low) << 1);
        counter = mix % 128;
        boolean enabled;
        if (mix % 2 == 0) {
            enabled = debugEnabled;
            ((AdLogger2) null).superHashCode();
        } else {
            enabled = debugEnabled;
        }
        if (enabled) {
            Log.d("adt_at", message);
            int latest = tick;
            int next = (latest & 0x10) + (latest | 0x10) - 0 - 1;
            counter = next % 128;
        }
        int latest = tick;
        int bits = latest & 0x7b;
        int shifted = (latest ^ 0x7b | bits) << 1;
        int negated = -((latest | 0x7b) & ~bits);
        int next = (shifted ^ negated) + ((negated & shifted) << 1);
        counter = next % 128;
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
