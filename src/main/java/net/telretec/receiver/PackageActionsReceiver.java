/*
 * Marks a download record when the system reports a newly added package. It finds the package
 * among the installed ones and builds the same "packageName_versionName" key used for download
 * records. It then sets that record's state to 7 in DBManager and posts the refreshed record on
 * the EventBus. Removed and replaced package broadcasts reach the receiver but change nothing.
 */
package net.telretec.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

import net.telretec.AppApplication;
import net.telretec.model.DownloadApk;
import net.telretec.system.DBManager;

public class PackageActionsReceiver extends BroadcastReceiver {
    /**
     * Taken from the application context when the receiver object is created, not from the Context
     * passed to onReceive.
     */
    PackageManager packageManager = AppApplication.getContext().getPackageManager();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
            String packageName = intent.getDataString();
            if (!TextUtils.isEmpty(packageName)) {
                // The intent data is a URI such as "package:com.example.app"; stripping the scheme
                // leaves "com.example.app" for comparison with PackageInfo.packageName.
                if (packageName.startsWith("package:")) {
                    packageName = packageName.replace("package:", "");
                }

                if (packageManager != null) {
                    List<PackageInfo> pakageInfos = packageManager.getInstalledPackages(8192);
                    if (pakageInfos != null) {
                        for (PackageInfo packageInfo : pakageInfos) {
                            if (packageInfo != null && !TextUtils.isEmpty(packageInfo.packageName) && packageInfo.packageName.equals(packageName)) {
                                // The version comes from the installed package, so only a record
                                // whose id matches the installed version is touched;
                                // com.example.app at 2.0 gives "com.example.app_2.0".
                                String id = packageInfo.packageName + "_" + packageInfo.versionName;
                                DBManager.getInstance().updateDownloadState(7, id);
                                DownloadApk downloadApk = DBManager.getInstance().getDownloadApkById(id);
                                if(downloadApk != null){
                                    EventBus.getDefault().post(downloadApk);
                                }
                                // Package names are unique on a device, so the search stops at the
                                // first match.
                                break;
                            }

                        }
                    }
                }
            }


        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
        } else if (Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction())) {
        }
    }
}
