/*
 * Pull-to-refresh listener that acts by index: only an instance built with 14 reacts, passing its
 * MainActivity to MainWebViewClient.reload; any other index ignores the gesture.
 */
package refresh;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melretra.talasea.MainActivity;

import handlers.MainWebViewClient;

/**
 * Refresh listeners; 14 is the main screen's pull-to-refresh.
 */
public final class RefreshAction implements SwipeRefreshLayout.OnRefreshListener {
    public final int index;
    public final MainActivity activity;

    public RefreshAction(int index, MainActivity activity) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final void onRefresh() {
        if (index == 14) {
            MainWebViewClient.reload(activity);
        }
    }
}
