/*
 * Receives Firebase Cloud Messaging messages and passes each data payload's title, body, link,
 * icon and image entries to MessagePusher, which turns it into a notification or drops it when the
 * link is empty.
 */
package net.telretec.service;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class LocalFirebaseMessagingService extends FirebaseMessagingService {
    public static final String FIREBASE_ACTION="net.telretec.firebaseaction";
    public LocalFirebaseMessagingService() {
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Log.e("LocalFirebaseService", "Message data payload: " + remoteMessage.getData());
        MessagePusher pusher=new MessagePusher(this);
        // Missing keys come back as null; MessagePusher blanks a null title or body, skips null
        // image URLs and drops the message when the link is null.
        pusher.pushDataMessage(remoteMessage.getData().get("title"),remoteMessage.getData().get("body"),remoteMessage.getData().get("link"),remoteMessage.getData().get("icon"),remoteMessage.getData().get("image"));
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);

    }
}
