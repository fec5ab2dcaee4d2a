// Stand-in for the analytics SDK's web bridge (a service that can't be had here): it puts
// itself on the page as a JavaScript interface.
package ir.dorravo.analytics.webbridge;

import android.webkit.WebView;

public final class MetrixAnalyticsBridge {

    public static MetrixAnalyticsBridge registerAndGetInstance(WebView webView) {
        MetrixAnalyticsBridge bridge = new MetrixAnalyticsBridge();
        webView.addJavascriptInterface(bridge, "MetrixAnalyticsBridge");
        return bridge;
    }
}
