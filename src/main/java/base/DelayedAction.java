/*
 * A delayed Runnable for the main screen. When built with index 21, it clears
 * MainActivity.exitPending, so the next back press is no longer treated as the second press.
 */
package base;

import com.melretra.talasea.MainActivity;

/**
 * Delayed work of the main screen; 21 ends the double-back-to-exit window.
 */
public final class DelayedAction implements Runnable {
    public final int index;
    public final MainActivity activity;

    public DelayedAction(int index, MainActivity activity) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (index == 21) {
            activity.exitPending = false;
        }
    }
}
