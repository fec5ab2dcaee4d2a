package androidx.activity;

import com.melretra.talasea.MainActivity;

/**
 * Delayed work of the main screen; 21 ends the double-back-to-exit window.
 */
public final class j_2 implements Runnable {
    public final int index;
    public final MainActivity activity;

    public j_2(int index, MainActivity activity) {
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
