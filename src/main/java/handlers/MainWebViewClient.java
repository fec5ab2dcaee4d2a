/*
 * Decides where main-screen links open and what a failed load shows. Requests to the app's host,
 * and the bundled error page, stay in the WebView; anything else goes to an outside app. A
 * main-frame error loads the error page and shows the refresh button. reload, used by the button
 * and by NetworkListener, either starts over from the start page or reloads the current one.
 */
package handlers;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melretra.talasea.MainActivity;

/**
 * The main screen's WebView client: links to the app's host stay in the WebView and others open
 * outside it; a failed page shows the error page and the refresh button.
 */
public class MainWebViewClient extends WebViewClient {
    public static final String ERROR_PAGE = "file:///android_asset/error.html";
    public static final String APP_HOST = "app.example";
    public final MainActivity activity;

    public MainWebViewClient(MainActivity activity) {
        this.activity = activity;
    }

    public static boolean isErrorPage(String url) {
        // A prefix match, so the error page with a query or fragment still counts.
        return url != null && url.startsWith(ERROR_PAGE);
    }

    /** Loads the start page in place of the error page, else the page again. */
    public static void reload(MainActivity activity) {
        activity.refreshButton.setVisibility(View.GONE);
        String url = activity.webView.getUrl();
        if (url == null || isErrorPage(url)) {
            // Reloading the error page would only show it again, so loadUri(null) starts over. A
            // null URL means nothing has loaded yet.
            activity.loadUri(null);
        } else {
            activity.webView.reload();
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Uri uri = request.getUrl();
        if (APP_HOST.equalsIgnoreCase(uri.getHost()) || isErrorPage(uri.toString())) {
            return false;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException ignored) {
        }
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Ends the pull-to-refresh spinner whether the page loaded or not.
        activity.swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Failures of images, scripts and other sub-resources are ignored, so one broken asset
        // never replaces the whole page.
        if (request.isForMainFrame()) {
            view.loadUrl(ERROR_PAGE);
            activity.refreshButton.setVisibility(View.VISIBLE);
        }
    }
}
