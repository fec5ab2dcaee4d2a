/*
 * Builds the app's single notification channel. create makes it under the fixed ID with high
 * importance, and configure turns on lights, vibration and the launcher badge. Android fixes these
 * settings once a channel is registered, so configure has to run before registration.
 */
package channels;

import android.app.NotificationChannel;
import android.app.NotificationManager;

/**
 * The app's notification channel.
 */
public final class Channels {
    public static final String ID = "default";

    public static NotificationChannel create() {
        return new NotificationChannel(ID, "\u0627\u0639\u0644\u0627\u0646\u200c\u0647\u0627", NotificationManager.IMPORTANCE_HIGH);
    }

    public static void configure(NotificationChannel channel) {
        channel.enableLights(true);
        channel.enableVibration(true);
        channel.setShowBadge(true);
    }
}
