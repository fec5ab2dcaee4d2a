/*
 * Handles file-input requests from the main page. It keeps the page's callback in
 * MainActivity.fileUploadCallback and launches the intent the WebView builds from the input's own
 * parameters.
 */
package handlers;

import android.content.ActivityNotFoundException;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.melretra.talasea.MainActivity;

/**
 * Opens a file picker for the page; MainActivity.onActivityResult answers request code 1.
 */
public final class ChromeClient extends WebChromeClient {
    public final MainActivity activity;

    public ChromeClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                           FileChooserParams fileChooserParams) {
        // An earlier request still waiting gets null, so its callback is not left pending when a
        // new one replaces it.
        if (activity.fileUploadCallback != null) {
            activity.fileUploadCallback.onReceiveValue(null);
        }
        activity.fileUploadCallback = filePathCallback;
        try {
            activity.startActivityForResult(fileChooserParams.createIntent(), 1);
        } catch (ActivityNotFoundException e) {
            // When no app can handle the intent, the callback is forgotten and false tells the
            // WebView no chooser was shown.
            activity.fileUploadCallback = null;
            return false;
        }
        return true;
    }
}
