/*
 * Builds and shows a notification for a pushed message. pushDataMessage drops messages without a
 * link and blanks a missing title or text. On Android O and later it creates the channel first.
 * Its tap intent opens MainActivity with FIREBASE_ACTION and the link. The optional image and icon
 * are downloaded synchronously from their URLs. All notifications use id 1000, so a new one
 * replaces the previous one.
 */
package net.telretec.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.net.URL;

import net.telretec.AppApplication;
import net.telretec.MainActivity;
import net.telretec.R;

public class MessagePusher {
    private final String CHANNEL_ID="telretec.message.channel_notify";
    private Context mContext;
    private NotificationManager mNotificationManager;
    public MessagePusher(Context context){
        if(mNotificationManager==null) {
            mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        mContext=context;
    }


    /**
     * Blocks the calling thread on the network. It returns null on any exception, and the builder
     * still gets that null.
     */
    private Bitmap getBitmapFromUrl(String url){
        try {
            URL downUrl=new URL(url);
            HttpURLConnection conn=(HttpURLConnection)downUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();
            return BitmapFactory.decodeStream(conn.getInputStream());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private PendingIntent getDefaultIntent(String link){
        Intent intent=new Intent(mContext, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(LocalFirebaseMessagingService.FIREBASE_ACTION);
        intent.putExtra("link",link);
        // All messages share request code 1, so with FLAG_UPDATE_CURRENT the newest link replaces
        // the extras of an earlier pending intent. FLAG_ONE_SHOT lets the pending intent be used
        // only once.
        return PendingIntent.getActivity(mContext,1,intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
    }


    public void pushDataMessage(String title,String content,String link,String iconUrl,String photoUrl){
        if(TextUtils.isEmpty(link)){
            return;
        }
        if(TextUtils.isEmpty(title)) {
            title = "";
        }
        if(TextUtils.isEmpty(content)) {
            content = "";
        }
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.O){
            int importance=NotificationManager.IMPORTANCE_DEFAULT;
            // Creating a channel with an existing id does not reset that channel's importance or
            // other user settings.
            NotificationChannel channel=new NotificationChannel(CHANNEL_ID,"net.telretec",importance);
            mNotificationManager.createNotificationChannel(channel);
        }
        NotificationCompat.Builder builder=new NotificationCompat.Builder(mContext,CHANNEL_ID);
        builder.setContentTitle(title).setContentText(content).setContentIntent(getDefaultIntent(link)).setWhen(System.currentTimeMillis()).setPriority(Notification.PRIORITY_DEFAULT).setAutoCancel(true).setOngoing(false).setDefaults(Notification.DEFAULT_VIBRATE).setColor(ContextCompat.getColor(AppApplication.getContext(), R.color.colorPrimary)).setSmallIcon(R.drawable.logo_notification);
        // URLs of three characters or fewer are skipped. If the download fails, the big picture
        // style is set with a null bitmap.
        if(!TextUtils.isEmpty(photoUrl)&&photoUrl.length()>3) {
            builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(getBitmapFromUrl(photoUrl)));
        }
        if(!TextUtils.isEmpty(iconUrl)&&iconUrl.length()>3){
            builder.setLargeIcon(getBitmapFromUrl(iconUrl));
        }
        // The fixed id 1000 means only the latest message stays visible.
        mNotificationManager.notify(1000,builder.build());
    }

}
