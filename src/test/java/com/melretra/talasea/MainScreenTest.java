/*
 * Tests app start and MainActivity, which shows the web app in a WebView. waitFor, which the other
 * test classes use as well, polls a condition up to 100 times at 50 ms, idling the main looper
 * between polls, and fails if the condition still doesn't hold after about five seconds. request
 * builds a minimal main-frame GET WebResourceRequest so WebViewClient callbacks can be called
 * directly. start launches the activity with an optional deep link as the intent data. The tests
 * then read the activity's fields and the shadowed WebView to check which URL was loaded, how
 * often the page reloaded or went back, and what the page was answered.
 */
package com.melretra.talasea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.webengage.sdk.android.WebEngage;

import io.adtrace.sdk.AdTrace;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import localStorage.Local_UserData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import platform.AppInstance;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * The page loaded when there is no deep link, or when the link's host is not the app's.
     */
    static final String START = "https://app.example/onboarding?pwa=true";

    static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // The condition is checked before each sleep, so one that already holds returns without
        // waiting.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // This final check turns a timeout into a test failure.
        assertTrue(done.getAsBoolean());
    }

    static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    MainActivity start(Uri data) {
        return Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN).setData(data)).setup().get();
    }

    @Test
    public void appStartOpensDatabaseReadsStoredRowAndHandsOnPushToken() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        assertNotNull(App.database);
        assertTrue(App.deviceInfo.contains("_"));
        // App start must hand the messaging token to both WebEngage and AdTrace; the hand-off may
        // come later, hence the wait.
        String token = FirebaseMessaging.getInstance(AppInstance.get()).getToken();
        waitFor(() -> token.equals(WebEngage.get().registrationId));
        assertEquals(token, AdTrace.pushToken);

        Local_UserData user = new Local_UserData();
        user.id = 7;
        user.phoneNumber = "09121234567";
        user.fingerPrintStatus = true;
        // Storing a row with the fingerprint flag on and then calling onCreate again shows that
        // start-up reads the stored row into App.fingerPrintEnabled.
        App.database.userDataDao().insert(user);
        app.onCreate();
        assertTrue(App.fingerPrintEnabled);
        // Reads the table with raw SQL to pin the table and column names the row is stored under.
        try (Cursor c = App.database.query("SELECT phoneNumber, fingerPrint_status FROM userData", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("09121234567", c.getString(0));
        }
    }

    @Test
    public void loadsStartPageOrDeepLinksToTheAppsHostOnly() {
        assertEquals(START, shadowOf(start(null).webView).getLastLoadedUrl());
        assertEquals("https://app.example/wallet", shadowOf(start(Uri.parse("https://app.example/wallet")).webView).getLastLoadedUrl());
        // A link to another host falls back to the start page instead of loading that link.
        assertEquals(START, shadowOf(start(Uri.parse("https://other.example/x")).webView).getLastLoadedUrl());
    }

    @Test
    public void refreshButtonAndPullToRefreshReload() {
        MainActivity activity = start(null);
        // The button and the pull-to-refresh each count one reload, two in all; onPageFinished
        // must also clear the refreshing spinner.
        activity.refreshButton.performClick();
        activity.swipeRefreshLayout.setRefreshing(true);
        shadowOf(activity.webView).getWebViewClient().onPageFinished(activity.webView, START);
        assertFalse(activity.swipeRefreshLayout.isRefreshing());
        // Pull-to-refresh, as the layout calls its listener.
        new refresh.RefreshAction(14, activity).onRefresh();
        assertEquals(2, shadowOf(activity.webView).getReloadInvocations());
    }

    @Test
    public void failedLoadShowsErrorPageUntilConnectivityReturns() {
        MainActivity activity = start(null);
        WebView webView = activity.webView;
        // A failed main-frame load swaps in the bundled error page and shows the refresh button; a
        // connectivity broadcast then reloads the start page and hides the button again.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, request(START), new WebResourceError() {
            public int getErrorCode() { return -2; }
            public CharSequence getDescription() { return "offline"; }
        });
        assertEquals("file:///android_asset/error.html", shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.refreshButton.getVisibility());

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(START, shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.GONE, activity.refreshButton.getVisibility());
    }

    @Test
    public void linksToOtherHostsOpenOutside() {
        MainActivity activity = start(null);
        // Returning false keeps the app's own host inside the WebView; returning true hands
        // another host to an outside activity with the same URL.
        assertFalse(shadowOf(activity.webView).getWebViewClient().shouldOverrideUrlLoading(activity.webView, request("https://app.example/a")));
        assertTrue(shadowOf(activity.webView).getWebViewClient().shouldOverrideUrlLoading(activity.webView, request("https://bank.example/pay")));
        assertEquals("https://bank.example/pay", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void secondBackPressWithinTwoSecondsExits() {
        MainActivity activity = start(null);
        // The first press only shows a toast. After 2 seconds that window has passed, so the next
        // press again only warns, and a press right after it exits.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertNotNull(ShadowToast.getTextOfLatestToast());
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backDoesNotReturnToTheLoginPageBeforeTheCurrentOne() {
        MainActivity activity = start(null);
        // History is login, home, wallet; after one goBack the current page is home and the page
        // before it is login.
        shadowOf(activity.webView).pushEntryToHistory("https://app.example/login");
        shadowOf(activity.webView).pushEntryToHistory("https://app.example/home");
        shadowOf(activity.webView).pushEntryToHistory("https://app.example/wallet");
        activity.webView.goBack();
        // Back must not return to the login page: goBack invocations stay at 1, the test's own
        // call, and a toast shows instead.
        activity.onBackPressed();
        assertEquals(1, shadowOf(activity.webView).getGoBackInvocations());
        assertNotNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chooserResultReachesThePage() {
        MainActivity activity = start(null);
        AtomicReference<Uri[]> picked = new AtomicReference<>();
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
        };
        // The activity starts an intent with the action of params.createIntent(), and the URI in
        // the result is handed to the page's callback.
        assertTrue(shadowOf(activity.webView).getWebChromeClient().onShowFileChooser(activity.webView, picked::set, params));
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.getAction());
        shadowOf(activity).receiveResult(chooser, android.app.Activity.RESULT_OK, new Intent().setData(Uri.parse("content://photos/1")));
        assertEquals(Uri.parse("content://photos/1"), picked.get()[0]);
    }
}
