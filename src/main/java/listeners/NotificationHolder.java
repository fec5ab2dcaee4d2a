/*
 * Completion listener for a push-token request: on success it logs the returned token at debug
 * level, otherwise it logs a warning with the task's exception; both use the "MainActivity" tag.
 */
package listeners;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * The notification part of a push message; as a token listener it logs the push token.
 */
public final class NotificationHolder implements OnCompleteListener<String> {

    @Override
    public final void onComplete(Task<String> task) {
        if (task.isSuccessful()) {
            Log.d("MainActivity", "FCM token: " + task.getResult());
        } else {
            Log.w("MainActivity", "Fetching FCM registration token failed", task.getException());
        }
    }
}
