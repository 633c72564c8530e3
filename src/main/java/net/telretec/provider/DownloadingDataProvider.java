/*
 * Delivers the records returned by DBManager.getDownloadingData from loadCache, reading them and
 * calling loadFinished synchronously on the caller's thread with code 10000. It differs from
 * DownloadingProvider only in the DBManager query and in not logging the result.
 */
package net.telretec.provider;

import com.i.core.provider.DataConsumer;
import com.i.core.provider.DataProvider;

import java.util.List;

import net.telretec.model.DownloadApk;
import net.telretec.system.DBManager;

public class DownloadingDataProvider extends DataProvider<List<DownloadApk>> {
    private boolean isDownloaded = false;

    public DownloadingDataProvider(DataConsumer dataConsumer) {
        super(dataConsumer);
    }

    public DownloadingDataProvider(DataConsumer dataConsumer, boolean downloaded) {
        super(dataConsumer);
        isDownloaded = downloaded;
    }

    @Override
    public void loadCache() {
        super.loadCache();

        List<DownloadApk> downloadApks = DBManager.getInstance().getDownloadingData();
        loadFinished(downloadApks, 10000);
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
