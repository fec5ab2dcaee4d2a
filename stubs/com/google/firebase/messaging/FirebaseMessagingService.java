// Stand-in for Firebase Cloud Messaging's service (a push service that can't be reached here):
// it turns a delivered message intent into a PushMessage for onMessageReceived, and a new-token
// intent into onNewToken.
// deliver and newToken are the push server's part: how a run hands the app a message or a token.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.Map;

import messages.PushMessage;

public class FirebaseMessagingService extends Service {
    public static final String ACTION_MESSAGE = "com.google.firebase.MESSAGING_EVENT";
    public static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

    /** A message arrived. */
    public void onMessageReceived(PushMessage message) {
    }

    /** The push token changed. */
    public void onNewToken(String token) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_MESSAGE.equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            // Calls onMessageReceived on the calling thread with a PushMessage. Firebase instead
            // passes a RemoteMessage to onMessageReceived on a background thread.
            onMessageReceived(new PushMessage(extras == null ? new Bundle() : extras));
        } else if (intent != null && ACTION_NEW_TOKEN.equals(intent.getAction())) {
            onNewToken(intent.getStringExtra("token"));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Delivers a message of the given pairs (data and gcm.n.* keys) to the app's service. */
    public static Intent deliver(Context context, Map<String, String> pairs) {
        Intent intent = new Intent(ACTION_MESSAGE).setPackage(context.getPackageName());
        for (Map.Entry<String, String> pair : pairs.entrySet()) {
            intent.putExtra(pair.getKey(), pair.getValue());
        }
        context.startService(intent);
        return intent;
    }

    /** Tells the app's service of a new token. */
    public static Intent newToken(Context context, String token) {
        Intent intent = new Intent(ACTION_NEW_TOKEN).setPackage(context.getPackageName()).putExtra("token", token);
        context.startService(intent);
        return intent;
    }
}
