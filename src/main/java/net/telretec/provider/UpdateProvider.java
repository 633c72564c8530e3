/*
 * Builds the list of apps to show as updates. It reads the downloads marked as updating from
 * DBManager, asks the server through CheckUpdateRequest which apps have newer versions, and merges
 * both into one List<DownloadApk> handed to the consumer through loadFinished. resetUpdateApk must
 * run before getUpdateApks, because getUpdateApks reads the updatingApk list and the
 * appDownloadIds string that it fills. loadCache does no caching of its own here and goes straight
 * on to a fresh network load.
 */
package net.telretec.provider;

import android.content.Context;

import com.i.api.model.AppDetailInfo;
import com.i.api.model.base.BaseListModel;
import com.i.api.request.CheckUpdateRequest;
import com.i.api.request.base.BaseCallback;
import com.i.core.provider.DataConsumer;
import com.i.core.provider.DataProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.telretec.model.DownloadApk;
import net.telretec.system.DBManager;

public class UpdateProvider extends DataProvider<List<DownloadApk>> {

    /**
     * Installed version per app id, used to fill curVersion on each server result.
     */
    private HashMap<String, String> curAppVersions;
    private Context mContext;
    private String requestData;
    private List<DownloadApk> updatingApk;
    /**
     * Semicolon-joined "appid_version" keys of the updating downloads, e.g.
     * ";com.a_1.2;com.b_3.0"; empty when nothing is updating.
     */
    private String appDownloadIds;

    public UpdateProvider(Context context, DataConsumer consumer, String data,
                          HashMap<String, String> versions) {
        super(consumer);
        this.curAppVersions = versions;
        mContext = context;
        requestData = data;
    }

    private void resetUpdateApk() {
        // Refreshes both fields from the database on every load, so keys from an earlier load
        // never linger.
        this.updatingApk = DBManager.getInstance().getUpdateingApks();
        StringBuffer sb = new StringBuffer();
        for (DownloadApk apk : updatingApk) {
            String id = apk.appInfo.appid + "_" + apk.appInfo.version;
            sb.append(";" + id);
        }
        appDownloadIds = sb.toString();
    }

    @Override
    public void loadCache() {
        super.loadCache();
        resetUpdateApk();
        loadNew();
    }

    @Override
    public void doLoadNew() {
        super.doLoadNew();
        resetUpdateApk();

        CheckUpdateRequest request = new CheckUpdateRequest(requestData);
        request.run(mContext, new BaseCallback<BaseListModel>() {

            @Override
            public void onCompleted(BaseListModel listModel) {
                // For example, versions {"com.a":"1.0"} and a server entry for com.a at 1.1 give
                // curVersion "1.0"; an app absent from the map gets curVersion equal to its server
                // version.
                for (AppDetailInfo appdo : listModel.appInfoList) {
                    if (curAppVersions.get(appdo.appid) != null) {
                        appdo.curVersion = curAppVersions.get(appdo.appid);
                    } else {
                        appdo.curVersion = appdo.version;
                    }
                }
                loadFinished(getUpdateApks(listModel.appInfoList), 10001);
            }

            @Override
            public void onFail(Exception ex) {
                loadFail(ex, 10003);
            }
        });
    }

    @Override
    protected int getLoadCount() {
        return 0;
    }

    /**
     * Returns the updating downloads first, then a new DownloadApk for each server app whose key
     * is not already in appDownloadIds.
     */
    public List<DownloadApk> getUpdateApks(List<AppDetailInfo> lists) {
        List<DownloadApk> updateApks = new ArrayList<DownloadApk>();
        updateApks.addAll(updatingApk);
        for (AppDetailInfo appdo : lists) {
            DownloadApk apk = new DownloadApk();
            apk.appInfo = appdo;
            apk.status = 0;
            apk.fileType = 2;
            String id = appdo.appid + "_" + appdo.version;
            // Apps already present as updating downloads are skipped so they do not appear again
            // next to the entry copied from updatingApk.
            if (appDownloadIds.contains(id)) {
                // 这是正在下载或下载完成的
            } else {
                updateApks.add(apk);
            }
        }
        return updateApks;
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
