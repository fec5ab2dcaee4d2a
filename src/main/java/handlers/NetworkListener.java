/*
 * Reacts to connectivity changes for the main screen. When the connection is back and the WebView
 * shows the error page, it reloads through MainWebViewClient.reload; otherwise it does nothing.
 */
package handlers;

import com.melretra.talasea.MainActivity;

/**
 * Brings the start page back in place of the error page once the connection returns.
 */
public final class NetworkListener {
    public final MainActivity activity;

    public NetworkListener(MainActivity activity) {
        this.activity = activity;
    }

    public final void onNetworkChanged(boolean connected) {
        if (connected && MainWebViewClient.isErrorPage(activity.webView.getUrl())) {
            MainWebViewClient.reload(activity);
        }
    }
}
