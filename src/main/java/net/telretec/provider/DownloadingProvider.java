/*
 * Delivers the records from DBManager.getDownloadingApks through loadCache, synchronously on the
 * calling thread with code 10000.
 */
package net.telretec.provider;

import com.i.core.provider.DataConsumer;
import com.i.core.provider.DataProvider;
import com.i.core.utils.JsonUtil;
import com.i.core.utils.LogUtil;

import java.util.List;

import net.telretec.model.DownloadApk;
import net.telretec.system.DBManager;

public class DownloadingProvider extends DataProvider<List<DownloadApk>> {

    private boolean isDownloaded = false;

    public DownloadingProvider(DataConsumer dataConsumer) {
        super(dataConsumer);
    }

    public DownloadingProvider(DataConsumer dataConsumer, boolean downloaded) {
        super(dataConsumer);
        isDownloaded = downloaded;
    }

    @Override
    public void loadCache() {
        super.loadCache();

        List<DownloadApk> downloadApks = DBManager.getInstance().getDownloadingApks();

        // The JSON string is built before LogUtil.d is called, whatever the log level, so its cost
        // grows with the size of the list.
        LogUtil.d("downloadingApks" + JsonUtil.getInstance().toJson(downloadApks));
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
