/*
 * Stand-in for RePlugin's host API (com.qihoo360.replugin:replugin-host-lib), which no registry
 * serves here. There is no plug-in host in this build, so no plug-in can be installed or started:
 * install answers null (failed), isPluginInstalled false and startActivity false. Only the members
 * the app calls.
 */
package com.qihoo360.replugin;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.qihoo360.replugin.model.PluginInfo;

public class RePlugin {

    /**
     * Installs the plug-in APK at path. Returns null: there is no host to install it into.
     */
    public static PluginInfo install(String path) {
        return null;
    }

    public static boolean isPluginInstalled(String pluginName) {
        return false;
    }

    /**
     * An intent for activity cls of plug-in pluginName: the plug-in name stands as the package of
     * the component, as RePlugin does.
     */
    public static Intent createIntent(String pluginName, String cls) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(pluginName, cls));
        return intent;
    }

    /**
     * Starts an activity of a plug-in. Returns false: no plug-in is installed, so nothing starts.
     */
    public static boolean startActivity(Context context, Intent intent) {
        return false;
    }
}
