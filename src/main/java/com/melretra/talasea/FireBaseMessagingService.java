/*
 * Handles Firebase push messages and token refreshes, forwarding WebEngage-sourced data messages
 * and new tokens to WebEngage and AdTrace. A message without a notification payload whose bundle
 * is marked as a notification is first given a NotificationHolder. It then takes the same path as
 * a notification message instead of being logged as silent.
 */
package com.melretra.talasea;

import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.webengage.sdk.android.WebEngage;

import io.adtrace.sdk.AdTrace;

import java.util.Map;

import listeners.NotificationHolder;

import messages.PushMessage;

import notification.NotificationParams;

public class FireBaseMessagingService extends FirebaseMessagingService {


    @Override
    public final void onMessageReceived(PushMessage remoteMessage) {

        if (remoteMessage.notification == null && NotificationParams.isNotification(remoteMessage.bundle)) {
            NotificationParams helper = new NotificationParams(remoteMessage.bundle);
            NotificationHolder builder = new NotificationHolder();

            helper.getString("gcm.n.title");
            helper.getLocalizationKey("gcm.n.title");
            helper.getLocalizationArgs("gcm.n.title");
            helper.getString("gcm.n.body");
            helper.getLocalizationKey("gcm.n.body");
            helper.getLocalizationArgs("gcm.n.body");
            helper.getString("gcm.n.icon");
            // The gcm.n.sound2 key takes precedence, and gcm.n.sound is read only when it is empty
            // or missing; gcm.n.link_android and gcm.n.link follow the same order.
            if (TextUtils.isEmpty(helper.getString("gcm.n.sound2"))) {
                helper.getString("gcm.n.sound");
            }
            helper.getString("gcm.n.tag");
            helper.getString("gcm.n.color");
            helper.getString("gcm.n.click_action");
            helper.getString("gcm.n.android_channel_id");
            if (TextUtils.isEmpty(helper.getString("gcm.n.link_android"))) {
                helper.getString("gcm.n.link");
            }
            helper.getString("gcm.n.image");
            helper.getString("gcm.n.ticker");
            helper.getInteger("gcm.n.notification_priority");
            helper.getInteger("gcm.n.visibility");
            helper.getInteger("gcm.n.notification_count");
            helper.getBoolean("gcm.n.sticky");
            helper.getBoolean("gcm.n.local_only");
            helper.getBoolean("gcm.n.default_sound");
            helper.getBoolean("gcm.n.default_vibrate_timings");
            helper.getBoolean("gcm.n.default_light_settings");
            helper.getEventTime();
            helper.getLightSettings();
            helper.getVibrateTimings();
            // A non-null notification here makes the following check pass, so bundle-flagged
            // messages are never treated as silent.
            remoteMessage.notification = builder;
        }
        // A message counts as visible if it carries a notification, a title or body data key, or
        // source webengage. Of these, only messages with source webengage are handed to WebEngage,
        // and the rest end without further work.
        if (remoteMessage.notification != null || remoteMessage.getData().containsKey("title") || remoteMessage.getData().containsKey("body")
                || "webengage".equals(remoteMessage.getData().get("source"))) {
            Map<String, String> data = remoteMessage.getData();
            if (data != null) {
                if (data.containsKey("source")
                        && "webengage".equals(data.getOrDefault("source", null))) {
                    WebEngage.get().receive(data);
                }
            }

        } else {
            Log.d("AppFCMService", "Silent FCM message received");
            return;
        }
    }
    @Override
    public final void onNewToken(String token) {
        // Each new or refreshed token goes to both WebEngage and AdTrace, so both hold the current
        // registration.
        WebEngage.get().setRegistrationID(token);
        Log.d("AppFCMService", "FCM token generated or refreshed");
        AdTrace.setPushToken(token, getApplicationContext());
    }
}
