/*
 * Delivers the downloaded records from DBManager through loadCache. Unlike DownloadProvider, it
 * runs both the read and loadFinished synchronously on the thread that calls loadCache, with code
 * 10000.
 */
package net.telretec.provider;

import com.i.core.provider.DataConsumer;
import com.i.core.provider.DataProvider;

import java.util.List;

import net.telretec.model.DownloadApk;
import net.telretec.system.DBManager;

public class DownloadedProvider extends DataProvider<List<DownloadApk>> {
    private boolean isDownloaded = false;

    public DownloadedProvider(DataConsumer dataConsumer) {
        super(dataConsumer);
    }

    public DownloadedProvider(DataConsumer dataConsumer, boolean downloaded) {
        super(dataConsumer);
        isDownloaded = downloaded;
    }

    @Override
    public void loadCache() {
        super.loadCache();

        // The calling thread waits on this database read.
        List<DownloadApk> resultApks = DBManager.getInstance().getDownloadedApks();

        loadFinished(resultApks, 10000);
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
