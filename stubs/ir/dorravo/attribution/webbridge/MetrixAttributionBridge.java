// Stand-in for the attribution SDK's web bridge (a service that can't be had here): it puts
// itself on the page as a JavaScript interface.
package ir.dorravo.attribution.webbridge;

import android.webkit.WebView;

public final class MetrixAttributionBridge {

    public static MetrixAttributionBridge registerAndGetInstance(WebView webView) {
        MetrixAttributionBridge bridge = new MetrixAttributionBridge();
        webView.addJavascriptInterface(bridge, "MetrixAttributionBridge");
        return bridge;
    }
}
