/*
 * Routes main-screen clicks by the index given at construction. Only index 3 acts: it calls
 * MainWebViewClient.reload, which hides the refresh button and then reloads or starts over.
 */
package base;

import android.view.View;

import com.melretra.talasea.MainActivity;

import handlers.MainWebViewClient;

/**
 * Click handlers of the main screen; 3 is the refresh button.
 */
public final class ClickAction implements View.OnClickListener {
    public final int index;
    public final MainActivity activity;

    public ClickAction(int index, MainActivity activity) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (index == 3) {
            MainWebViewClient.reload(activity);
        }
    }
}
