package services;

import android.content.Context;

public final class Services {

    public static Object notificationService(Context context) {
        return context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
