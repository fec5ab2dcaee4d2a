/*
 * Keeps http and https navigation inside the chat WebView. Any other scheme is handed to an
 * outside app through ACTION_VIEW.
 */
package handlers;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The support chat's WebView client: web pages stay in it; other links (tel:, mailto:, …) open
 * in the apps that handle them.
 */
public final class ChatWebViewClient extends WebViewClient {

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String scheme = request.getUrl().getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            return false;
        }
        try {
            view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, request.getUrl()));
        } catch (ActivityNotFoundException ignored) {
        }
        // True is returned even when no app handles the scheme, so the WebView never tries to load
        // such a link itself. The missing handler is ignored.
        return true;
    }
}
