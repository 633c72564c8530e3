/*
 * Supplies the stored download records from DBManager. Each doLoadNew starts a new thread that
 * reads getDownloadedApks and calls loadFinished on that thread, so the database read stays off
 * the caller's thread.
 */
package net.telretec.provider;

import com.i.core.provider.DataConsumer;
import com.i.core.provider.DataProvider;

import java.util.ArrayList;
import java.util.List;

import net.telretec.model.DownloadApk;
import net.telretec.system.DBManager;

public class DownloadProvider extends DataProvider<List<DownloadApk>> {
    private ArrayList<DownloadApk> apkList;

    public DownloadProvider(DataConsumer dataConsumer) {
        super(dataConsumer);
    }

    @Override
    public void doLoadNew() {
        super.doLoadNew();
        // A new Thread is created on every call, so overlapping calls each run their own read and
        // delivery.
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadFinished(getDownloadApks(), 10001);
            }
        }).start();
    }

    private List<DownloadApk> getDownloadApks() {
        List<DownloadApk> apkList = DBManager.getInstance().getDownloadedApks();
        return apkList;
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
