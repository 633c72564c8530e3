package net.telretec.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

import net.telretec.AppApplication;
import net.telretec.model.BaseItem;

/**
 * Lists the user-installed apps (system apps left out) as BaseItems: name, package name as both
 * file id and seller, version name and icon.
 */
public class ApkScanner {
    /**
     * volatile so that a stopScan on another thread is seen by the loop at its next package.
     */
    private static volatile boolean stopped;

    public static List<BaseItem> scanLocalInstallAppList(PackageManager packageManager) {
        return scanLocalInstallAppList(packageManager, false);
    }

    /**
     * With checkInMarket only the apps that this market installed are listed. A scan that
     * stopScan interrupts returns what it found so far.
     */
    public static List<BaseItem> scanLocalInstallAppList(PackageManager packageManager, boolean checkInMarket) {
        // Reset at the start, so a stopScan made before this call does not cut the new scan short;
        // only a stop during the scan ends it.
        stopped = false;
        List<BaseItem> items = new ArrayList<>();
        String marketPackage = AppApplication.getContext().getPackageName();
        List<PackageInfo> packages = packageManager.getInstalledPackages(0);
        for (PackageInfo packageInfo : packages) {
            if (stopped) {
                break;
            }
            ApplicationInfo appInfo = packageInfo.applicationInfo;
            // Packages without ApplicationInfo and system apps are skipped; updated system apps
            // still carry FLAG_SYSTEM, so they stay out too.
            if (appInfo == null || (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                continue;
            }
            if (checkInMarket) {
                String installer;
                try {
                    installer = packageManager.getInstallerPackageName(packageInfo.packageName);
                } catch (IllegalArgumentException e) {
                    // A package removed since the list was read throws here; it is treated as
                    // having no installer and is left out.
                    installer = null;
                }
                if (!marketPackage.equals(installer)) {
                    continue;
                }
            }
            BaseItem item = new BaseItem();
            item.setFileId(packageInfo.packageName);
            item.setSeller(packageInfo.packageName);
            // Label and icon are loaded from each app's resources, so a scan over many apps
            // belongs off the main thread.
            item.setName(appInfo.loadLabel(packageManager).toString());
            item.setVersion(packageInfo.versionName);
            item.setFileType("apk");
            item.setIconDrawable(appInfo.loadIcon(packageManager));
            items.add(item);
        }
        return items;
    }

    public static boolean ifInstalled(Context context, String packageName) {
        if (packageName == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Ends a scan running on another thread.
     */
    public static void stopScan() {
        stopped = true;
    }
}
