package listeners;

import android.util.Log;

import tasks.Task;
import tasks.TaskListener;

/**
 * The notification part of a push message; as a token listener it logs the push token.
 */
public final class NotificationHolder implements TaskListener {

    @Override
    public final void onComplete(Task task) {
        if (task.isSuccessful()) {
            Log.d("MainActivity", "FCM token: " + task.getResult());
        } else {
            Log.w("MainActivity", "Fetching FCM registration token failed", task.getException());
        }
    }
}
