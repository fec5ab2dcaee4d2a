/*
 * Fetches the messaging push token and completes a TaskCompletionSource with it, so anyone waiting
 * on the source's Task gets the result.
 */
package base;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Work run on the messaging executor; 12 gets the push token and completes the source with it.
 */
public final class TaskRunnable implements Runnable {
    public final FirebaseMessaging messaging;
    public final int index;
    public final TaskCompletionSource<String> source;

    public TaskRunnable(FirebaseMessaging messaging, int index, TaskCompletionSource<String> source) {
        this.messaging = messaging;
        this.index = index;
        this.source = source;
    }

    @Override
    public final void run() {
        if (index == 12) {
            try {
                // Either the token or the exception completes the source, so the Task always
                // finishes. An instance built with any index other than 12 leaves the source
                // untouched.
                source.setResult(messaging.getToken());
            } catch (Exception e) {
                source.setException(e);
            }
        }
    }
}
