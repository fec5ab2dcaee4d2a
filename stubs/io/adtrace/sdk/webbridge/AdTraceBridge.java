// Stand-in for the AdTrace attribution SDK's web bridge (a service that can't be had here):
// it puts itself on the page as a JavaScript interface, and takes itself off again.
package io.adtrace.sdk.webbridge;

import android.app.Application;
import android.webkit.WebView;

public final class AdTraceBridge {
    private static AdTraceBridge instance;
    private final WebView webView;

    private AdTraceBridge(WebView webView) {
        this.webView = webView;
    }

    public static synchronized AdTraceBridge registerAndGetInstance(Application application, WebView webView) {
        instance = new AdTraceBridge(webView);
        webView.addJavascriptInterface(instance, "AdTraceBridgeInstance");
        return instance;
    }

    public static synchronized void unregister() {
        if (instance != null) {
            instance.webView.removeJavascriptInterface("AdTraceBridgeInstance");
            instance = null;
        }
    }
}
