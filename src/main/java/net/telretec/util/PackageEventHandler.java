package net.telretec.util;

import android.content.Context;
import android.text.TextUtils;

import net.telretec.database.DBHelper;
import net.telretec.model.BaseItem;

/**
 * Reacts to an app installed on the device: an app that was downloaded through the store is
 * recorded as installed ("ACM_Installed_App" with its APP_ID); other packages are ignored.
 */
public class PackageEventHandler {
    public static void onPackageInstalled(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        // The package name serves as the app id in this lookup.
        DBHelper dbHelper = new DBHelper(context);
        BaseItem downloaded = dbHelper.findDownloadedByAppId(packageName);
        dbHelper.closeDb();
        // findDownloadedByAppId never returns null; a missing row leaves the file id unset.
        if (!TextUtils.isEmpty(downloaded.getFileId())) {
            // Nothing records that the event was sent, so each call for the same package sends it
            // again.
            AnalyticsAgent.onEvent(context, "ACM_Installed_App", new AnalyticsAgent.Param("APP_ID", packageName));
        }
    }
}
