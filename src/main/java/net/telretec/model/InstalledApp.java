/*
 * Plain holder for one installed package's label, name, version and ApplicationInfo, with a log
 * dump and an icon lookup that returns null until info is set.
 */
package net.telretec.model;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.util.Log;

public class InstalledApp {
    public String appName = "";
    public String packageName = "";
    public String versionName = "";
    public int versionCode = 0;
    public String path;

    public ApplicationInfo info;
    public boolean isUserApp;
    public void prettyPrint() {
        // Writes the fields as one tab-separated info-level log line.
        Log.i("taskmanger",appName + "\t" + packageName + "\t" + versionName + "\t" +
                versionCode + "\t");

    }

    public Drawable getIcon(PackageManager pm) {
        if (info != null) {
            return info.loadIcon(pm);
        }
        return null;
    }

}
