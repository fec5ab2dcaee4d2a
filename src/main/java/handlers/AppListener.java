/*
 * Receives two callbacks for App. One is the completion of the push-token Task, whose token it
 * registers with WebEngage and with AdTrace; AdTrace gets the application context. The other is
 * attribution changes, which it only logs. A failed token Task is logged as a warning and nothing
 * is registered.
 */
package handlers;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.melretra.talasea.App;
import com.webengage.sdk.android.WebEngage;

import io.adtrace.sdk.AdTrace;

import ir.dorravo.attribution.OnAttributionChangeListener;

/**
 * The app's listener for its push token, which it hands to WebEngage and AdTrace, and for its
 * attribution.
 */
public final class AppListener implements OnCompleteListener<String>, OnAttributionChangeListener {
    public final App app;

    public AppListener(App app) {
        this.app = app;
    }

    @Override
    public final void onComplete(Task<String> task) {
        // Reading getResult on a failed Task throws, so the method returns before reaching it.
        if (!task.isSuccessful()) {
            Log.w("App", "Fetching FCM registration token failed", task.getException());
            return;
        }
        String token = task.getResult();
        WebEngage.get().setRegistrationID(token);
        AdTrace.setPushToken(token, app.getApplicationContext());
    }

    @Override
    public final void onAttributionChanged(String attribution) {
        Log.d("App", "Attribution: " + attribution);
    }
}
