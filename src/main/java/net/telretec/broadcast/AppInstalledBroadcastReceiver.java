/*
 * Takes package-added broadcasts, reads the installed package's name from the intent's data URI
 * and passes it with the context to PackageEventHandler.onPackageInstalled. All other actions are
 * ignored.
 */
package net.telretec.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import net.telretec.util.PackageEventHandler;

public class AppInstalledBroadcastReceiver extends BroadcastReceiver {

    @Override public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // A broadcast with no action cannot match any case, so it returns early.
        if (action == null) { return; }
        switch (action) {
            case Intent.ACTION_PACKAGE_ADDED: {
                try {
                    Uri data = intent.getData();
                    if (data != null) {
                        // For a URI such as package:com.example.app, the scheme-specific part is
                        // com.example.app.
                        String packageName = data.getSchemeSpecificPart();
                        PackageEventHandler.onPackageInstalled(context, packageName);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

}
