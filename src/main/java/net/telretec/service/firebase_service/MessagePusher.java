/*
 * Turns the fields of a pushed data message into a system notification that opens MarketActivity
 * with the message's link. Nothing is shown when the link is null or empty. The big image and
 * large icon are downloaded on the calling thread before posting, and every notification uses the
 * same id, so a new one replaces the one before.
 */
package net.telretec.service.firebase_service;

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

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.telretec.AppApplication;
import net.telretec.MarketActivity;
import net.telretec.R;

public class MessagePusher {

    /**
     * Shared by the channel created on API 26+ and the builder; older versions ignore the
     * builder's channel id.
     */
    private final String CHANNEL_ID = "telretec.message.channel_notify";

    private NotificationManager mNotificationManager;
    private Context mContext;

    public MessagePusher(Context context) {
        if (mNotificationManager == null)
            mNotificationManager =
                    (NotificationManager) context
                            .getSystemService(Context.NOTIFICATION_SERVICE);
        this.mContext = context;
    }

    public void pushDataMessage(
            String title,
            String body,
            String link,
            String icon,
            String image) {

        if (!TextUtils.isEmpty(link)) {

            // Null or empty text becomes an empty string before it reaches the builder.
            title = (TextUtils.isEmpty(title)) ? "" : title;
            body = (TextUtils.isEmpty(body)) ? "" : body;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Create the NotificationChannel, but only on API 26+ because
                // the NotificationChannel class is new and not in the support library
                CharSequence name = "net.telretec";
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                // Runs for every message; for an id that already exists Android keeps the existing
                // channel rather than adding another.
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
                // Register the channel with the system; you can't change the importance
                // or other notification behaviors after this
                mNotificationManager.createNotificationChannel(channel);
            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, CHANNEL_ID);

            // Priority 0 is the default priority; auto-cancel removes the notification when
            // tapped, and only vibration is taken from the system defaults.
            builder.setContentTitle(title).
                    setContentText(body).
                    setContentIntent(getDefaultIntent(link)).
                    setWhen(System.currentTimeMillis()).
                    setPriority(0).
                    setAutoCancel(true).
                    setOngoing(false).
                    setDefaults(NotificationCompat.DEFAULT_VIBRATE).
                    setColor(ContextCompat.getColor(AppApplication.getContext(), R.color.colorPrimary)).
                    setSmallIcon(R.drawable.logo_notification);

            // Null, empty and values of three characters or fewer, such as "abc", are skipped. The
            // download blocks until it finishes or fails, and a failed one gives a null bitmap.
            if (!TextUtils.isEmpty(image) && image.length() > 3) {
                NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
                style.bigPicture(getBitmapFromUrl(image));
                builder.setStyle(style);
            }
            if (!TextUtils.isEmpty(icon) && icon.length() > 3) {
                builder.setLargeIcon(getBitmapFromUrl(icon));
            }

            // The fixed id 1000 makes each new message replace the notification already shown.
            mNotificationManager.notify(1000, builder.build());

        }
    }

    private PendingIntent getDefaultIntent(String link) {
        // FLAG_ACTIVITY_NEW_TASK lets the activity start from a context that is not an activity;
        // MarketActivity receives the link as the "link" extra under this action.
        Intent intent = new Intent(mContext, MarketActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("net.telretec.firebaseaction");
        intent.putExtra("link", link);
        // With a fixed request code and FLAG_ONE_SHOT, the intent can only be used once, and
        // FLAG_UPDATE_CURRENT makes it carry the newest link of the replacing notification.
        return PendingIntent.getActivity(mContext, 1, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
    }


    /**
     * Opens an HTTP connection and decodes the whole body as an image. Returns null when the URL
     * is malformed, the request fails, or BitmapFactory cannot decode the data.
     */
    private Bitmap getBitmapFromUrl(String urlPath) {
        Bitmap bitmap;
        try {
            URL url = new URL(urlPath);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            //Bitmap为空是请求不到地址的图片
            bitmap = BitmapFactory.decodeStream(input);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
