/*
 * Relays download progress broadcasts onto the EventBus. For the custom action it posts the
 * DownloadApk carried in the "extra_app_info" extra. When that download's status is 1 or 6 it also
 * posts a DownloadNumberEvent with the database count of rows whose status is below 6.
 */
package net.telretec.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.i.core.utils.LogUtil;

import de.greenrobot.event.EventBus;

import net.telretec.model.DownloadApk;
import net.telretec.system.DBManager;
import net.telretec.system.event.DownloadNumberEvent;

public class DownloadReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.d("recivie apk");
        String action = intent.getAction();
        // getAction must not be null, since equals is called on it; other actions are ignored.
        if (action.equals("net.telretec.action_download_broad_cast")) {
            Bundle bundle = intent.getExtras();
            DownloadApk downloadApk = (DownloadApk) bundle.get("extra_app_info");
            EventBus.getDefault().post(downloadApk);
            if (downloadApk.status == 1) {
                EventBus.getDefault().post(new DownloadNumberEvent(DBManager.getInstance().getDownloadingCount()));
            } else if (downloadApk.status == 6) {
                EventBus.getDefault().post(new DownloadNumberEvent(DBManager.getInstance().getDownloadingCount()));
            }

        }
    }
}
