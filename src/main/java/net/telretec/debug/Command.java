/*
 * Applies debug command URIs by writing flags to shared preferences and to Constant, and reports
 * whether a command was applied.
 */
package net.telretec.debug;

import android.content.Context;

import net.telretec.util.Constant;
import net.telretec.util.preference.SharedUtil;

public class Command {

    /**
     * Executes a debug command given as a URI.
     *
     * @return true if the command was recognized and applied
     */
    public static boolean exec(Context context, String uri) {
        if (uri == null) { return false; }
        uri = uri.trim();
        // The enable and disable commands are only recognized when the SDK flag is on. Otherwise
        // those URIs fall through and return false.
        if (Constant.BIGOLIVE_SDK_ENABLE) {
            if (uri.contentEquals("acmarket://bigolive/enable")) {
                // With the classical home UI, enabling is refused and nothing is stored.
                if (Constant.HOME_CLASSICAL_UI) { return false; }

                SharedUtil.putBoolean(context, "BIGO_LIVE_ENABLE", true);
                // Inside this branch the SDK flag is true, so this sets BIGOLIVE_ENABLE to true.
                Constant.BIGOLIVE_ENABLE = Constant.BIGOLIVE_SDK_ENABLE;

                return true;
            } else if (uri.contentEquals("acmarket://bigolive/disable")) {
                SharedUtil.putBoolean(context, "BIGO_LIVE_ENABLE", false);
                Constant.BIGOLIVE_ENABLE = false;

                return true;
            }
        }
        if (uri.startsWith("acmarket://appmode/")) {
            try {
                // replaceAll removes every copy of the prefix and lowercases the rest, so the
                // prefix followed by Lite is stored as lite.
                String modeName = uri.replaceAll("acmarket://appmode/", "").toLowerCase();
                SharedUtil.putString(context, "APP_MODE", modeName);

                return true;
            } catch (Exception e) {
                return false;
            }
        }

        return false;
    }

}
