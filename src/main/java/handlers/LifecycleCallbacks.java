/*
 * Forwards every screen's resume and pause to AdTrace. Once registered on the Application, it
 * covers all activities without each one calling AdTrace itself.
 */
package handlers;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import io.adtrace.sdk.AdTrace;

/**
 * Tells AdTrace when each of the app's screens comes to the front and leaves it.
 */
public final class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    @Override
    public final void onActivityResumed(Activity activity) {
        AdTrace.onResume();
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        AdTrace.onPause();
    }

    /**
     * The remaining callbacks are required by the interface and do nothing.
     */
    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public final void onActivityStarted(Activity activity) {
    }

    @Override
    public final void onActivityStopped(Activity activity) {
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
    }
}
