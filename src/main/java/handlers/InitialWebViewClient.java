package handlers;

import com.melretra.talasea.MainActivity;

/**
 * The client the main screen's WebView starts with; it behaves as {@link MainWebViewClient}.
 */
public final class InitialWebViewClient extends MainWebViewClient {

    public InitialWebViewClient(MainActivity activity) {
        super(activity);
    }
}
