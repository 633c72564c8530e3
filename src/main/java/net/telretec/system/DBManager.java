/*
 * Singleton facade over a DownLoadDBHelper for DownloadApk records, where each method passes to
 * the helper. Deleting a record also removes its downloaded file when the KEY_DELETE_AFTER_INSTALL
 * preference is on, which is the default. Records are addressed either by link or by a packageId
 * of the form "appid_version".
 */
package net.telretec.system;

import com.i.core.utils.FileUtil;
import com.i.core.utils.LogUtil;

import java.io.File;
import java.util.List;

import net.telretec.model.DownloadApk;
import net.telretec.service.DownloadService;
import net.telretec.system.preference.AppPreferences;
import net.telretec.ui.manager.DownLoadDBHelper;

public class DBManager {

    private static DBManager ourInstance = new DBManager();

    public static DBManager getInstance() {
        return ourInstance;
    }

    private DownLoadDBHelper dbHelper = new DownLoadDBHelper(DownloadApk.class);

    private DBManager() {

    }

    public DownloadApk getDownloadApk(String link) {
        // Looks up by link, the same key deleteDownloadApk deletes by.
        return dbHelper.findById(link);
    }

    public DownloadApk getDownloadApkById(String packetId) {
        return dbHelper.findByPacketID(packetId);
    }

    public List<DownloadApk> getDownloadApks() {
        // Runs the same helper query as getDownloadingApks.
        List<DownloadApk> downings = dbHelper.getDownloadingApk();
        return downings;
    }

    public List<DownloadApk> getUpdateingApks() {
        List<DownloadApk> downings = dbHelper.getUpdatingApk();
        return downings;
    }

    public List<DownloadApk> getDownloadingApks() {
        List<DownloadApk> downings = dbHelper.getDownloadingApk();
        return downings;
    }

    public List<DownloadApk> getDownloadingData() {
        return dbHelper.getDownloadingData();
    }

    public List<DownloadApk> getDownloadedApks() {
        return dbHelper.getDownloadSuccess();
    }

    public List<DownloadApk> getDownloadSuccess() {
        return dbHelper.getDownloadSuccess();
    }

    public void insertDownloadApk(DownloadApk downloadApk) {
        LogUtil.d("packageId"+downloadApk.packageId);
        LogUtil.d("insert apk link" + downloadApk.link + ":" + downloadApk.packageId);
        dbHelper.insert(downloadApk);
    }

    public void updateDownloadState(int state,String packetId) {
        dbHelper.updateDownloadState( state, packetId);
    }

    public void updateDownloadState() {
        // This overload changes states in bulk through the helper rather than for one packageId.
        dbHelper.updateDownloadStates();
    }

    public void deleteDownloadApk(DownloadApk downloadApk) {
        dbHelper.deleteById(downloadApk.link);
        if(AppPreferences.getInstance().mGlobal.getBoolValue("KEY_DELETE_AFTER_INSTALL", true)){
            // The file path is derived from the record object, which still holds its fields after
            // its row is deleted.
            String path = DownloadService.getDownloadPath(downloadApk);

        FileUtil.deleteFile(new File(path));
        }
    }

    public void deleteDownloadApkById(String packageId) {
        List<DownloadApk> downloadApkList = dbHelper.findByCondition("packageId = ?", packageId);
        // Deletes only after at least one row with that packageId is found; an unknown id does
        // nothing.
        if (downloadApkList != null && downloadApkList.size() > 0) {
            dbHelper.deleteApkByPackageId(packageId);
        }

    }

    public void updateDownloadApk(DownloadApk downloadApk) {
        dbHelper.replace(downloadApk);
    }

    public int getDownloadingCount() {
        // Counts rows with status below 6; this is the number DownloadReceiver posts in
        // DownloadNumberEvent.
        return dbHelper.count("status < ?", new String[]{"6"});
    }

}
