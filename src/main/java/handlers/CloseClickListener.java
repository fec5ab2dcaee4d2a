/*
 * A click listener for native screens: built with index 4, it closes the given activity, and with
 * any other index, clicks do nothing.
 */
package handlers;

import android.app.Activity;
import android.view.View;

/**
 * Click handlers of the native screens; 4 closes the screen.
 */
public final class CloseClickListener implements View.OnClickListener {
    public final int index;
    public final Activity activity;

    public CloseClickListener(int index, Activity activity) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (index == 4) {
            activity.finish();
        }
    }
}
