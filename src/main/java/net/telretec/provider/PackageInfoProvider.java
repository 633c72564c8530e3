/*
 * Lists every package the PackageManager reports as InstalledApp records, on a new background
 * thread for each doLoadNew. getInstalledApps copies the label, package name, version and
 * ApplicationInfo into each record and marks it as a user app through filterApp. The result is
 * delivered with loadFinished from that worker thread.
 */
package net.telretec.provider;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.i.core.provider.DataConsumer;
import com.i.core.provider.DataProvider;

import java.util.ArrayList;
import java.util.List;

import net.telretec.model.InstalledApp;

public class PackageInfoProvider extends DataProvider<ArrayList<InstalledApp>> {
    private PackageManager packageManager;

    private ArrayList<InstalledApp> apkList;

    private Context mContext;

    public PackageInfoProvider(Context context, DataConsumer dataConsumer) {
        super(dataConsumer);
        mContext = context;
        packageManager = context.getPackageManager();

    }

    @Override
    public void doLoadNew() {
        super.doLoadNew();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Passing true keeps packages whose versionName is null; passing false would skip
                // them.
                loadFinished(getInstalledApps(true), 10001);
            }
        }).start();
    }

    private ArrayList<InstalledApp> getInstalledApps(boolean getSysPackages) {
        ArrayList<InstalledApp> res = new ArrayList<InstalledApp>();
        List<PackageInfo> packs = packageManager.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);

        for (int i = 0; i < packs.size(); i++) {
            PackageInfo p = packs.get(i);
            if ((!getSysPackages) && (p.versionName == null)) {
                continue;
            }
            InstalledApp newInfo = new InstalledApp();
            // Each label is loaded inside this loop, so this per-package work also runs on the
            // worker thread.
            newInfo.appName = p.applicationInfo.loadLabel(packageManager).toString();
            newInfo.packageName = p.packageName;
            newInfo.versionName = p.versionName;
            newInfo.versionCode = p.versionCode;
            newInfo.info = p.applicationInfo;
            newInfo.isUserApp = filterApp(p.applicationInfo);

            res.add(newInfo);
        }


        return res;
    }

    public boolean filterApp(ApplicationInfo info) {
        // For example, a preinstalled app that was updated has both FLAG_SYSTEM and
        // FLAG_UPDATED_SYSTEM_APP and counts as a user app. One never updated has only FLAG_SYSTEM
        // and returns false, and any app without FLAG_SYSTEM returns true.
        if ((info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0 || (info.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
            return true;
        }
        return false;
    }


    @Override
    protected int getLoadCount() {
        return 0;
    }

    @Override
    public String getRequestFilterTag() {
        return null;
    }

    @Override
    public String getCacheKey() {
        return null;
    }
}
