/*
 * Posts a notification when an APK download finishes; tapping it opens the downloaded file with
 * the package-archive MIME type so the system installer can handle it. A single, eagerly built
 * instance is reached through getInstance.
 */
package net.telretec.system;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;

import net.telretec.R;
import net.telretec.model.DownloadApk;
import net.telretec.service.DownloadService;

public class PushMananger {

    private static PushMananger ourInstance = new PushMananger();

    public static PushMananger getInstance() {
        return ourInstance;
    }

    long soundTime = 0;

    private PushMananger() {

    }

    public void pushMessageWrap(final DownloadApk downloadApk, final Context serverContext) {

        NotificationManager mNotificationManager = (NotificationManager) serverContext.getSystemService(Context.NOTIFICATION_SERVICE);

        String pushMessage = downloadApk.appInfo.name + " " + serverContext.getString(R.string.downloaded_success);
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Gets the file path from DownloadService.getDownloadPath for this download;
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a non-activity
        // context.
        intent.setDataAndType(Uri.fromFile(new File(DownloadService.getDownloadPath(downloadApk))),
                "application/vnd.android.package-archive");
        PendingIntent pi = PendingIntent.getActivity(serverContext, 0,
                intent, 0);

        // Uses a fixed id, so each new download notification replaces the one shown before it
        // instead of stacking.
        final int NOTIFY_ID = 1;

        Notification notify = new Notification.Builder(serverContext).setAutoCancel(true)
                .setContentTitle("ACMarket")
                .setContentText(pushMessage)
                .setContentIntent(pi)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(serverContext.getResources(), R.mipmap.ic_launcher))
                .setWhen(System.currentTimeMillis())
                .setOngoing(false)
                .getNotification();
        mNotificationManager.notify(NOTIFY_ID, notify);
    }
}
