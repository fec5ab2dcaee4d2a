/*
 * Exposed to the page's JavaScript. Such calls arrive off the UI thread, so the change of
 * pull-to-refresh state is posted to the activity's UI thread. Both fields must be set before the
 * page calls the method.
 */
package handlers;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Lets the page turn pull-to-refresh on and off.
 */
public final class WebAppInterface {
    public Activity activity;
    public SwipeRefreshLayout refreshLayout;

    @JavascriptInterface
    public void setRefreshEnabled(boolean enabled) {
        activity.runOnUiThread(() -> refreshLayout.setEnabled(enabled));
    }
}
