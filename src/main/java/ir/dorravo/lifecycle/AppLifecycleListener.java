/*
 * Turns activity pause and resume callbacks into streams of class names. A caller reports each
 * Activity through activityPaused or activityResumed, which pushes its simple class name into one
 * of two relays. Subscribers read those relays through onActivityPaused and onActivityResumed.
 */
package ir.dorravo.lifecycle;

import android.app.Activity;

import d6.Checks;

import ir.dorravo.internal.utils.common.rx.BehaviorRelay;
import ir.dorravo.internal.utils.common.rx.Relay;

/** Publishes the simple class name of every resumed or paused {@link Activity}
 *  through {@link #onActivityResumed()} and {@link #onActivityPaused()}. */
public final class AppLifecycleListener {
    /**
     * Each getter returns its relay itself, so every subscriber listens to the same shared relay.
     */
    private final BehaviorRelay<String> activityResumeRelay = new BehaviorRelay<String>(null,1,null);
    private final BehaviorRelay<String> activityPauseRelay = new BehaviorRelay<String>(null,1,null);

    public final void activityPaused(Activity activity) {
        Checks.checkNotNullParameter(activity, "activity");
        // Only the simple name is sent, so activities with the same class name in different
        // packages look alike to subscribers.
        activityPauseRelay.accept(activity.getClass().getSimpleName());
    }

    public final void activityResumed(Activity activity) {
        Checks.checkNotNullParameter(activity, "activity");
        activityResumeRelay.accept(activity.getClass().getSimpleName());
    }

    public final Relay<String> onActivityPaused() {
        return activityPauseRelay;
    }

    public final Relay<String> onActivityResumed() {
        return activityResumeRelay;
    }
}
