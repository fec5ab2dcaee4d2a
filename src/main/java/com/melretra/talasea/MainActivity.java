/*
 * Hosts the web app in a single WebView and wires the native services around it. onCreate prepares
 * the notification channel and permission, WebEngage callbacks, refresh controls, WebView
 * settings, cookies and JavaScript bridges. It then loads either the deep-link URL or the start
 * page through loadUri and requests an FCM token. Later callbacks keep that WebView in step: new
 * intents reload through the same host check, resume replaces the local error page, and back
 * presses walk history while skipping login and onboarding pages. File-chooser results go back to
 * the page's pending callback.
 */
package com.melretra.talasea;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import base.ClickAction;
import base.DelayedAction;
import base.TaskRunnable;

import channels.Channels;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.messaging.FirebaseMessaging;
import com.webengage.sdk.android.WebEngageActivityLifeCycleCallbacks;
import com.webengage.sdk.android.WebEngageConfig;
import com.webengage.sdk.android.bridge.WebEngageMobileBridge;

import handlers.ChromeClient;
import handlers.MainWebViewClient;
import handlers.NetworkListener;
import handlers.WebAppInterface;

import io.adtrace.sdk.AdTrace;
import io.adtrace.sdk.webbridge.AdTraceBridge;

import ir.dorravo.analytics.webbridge.MetrixAnalyticsBridge;
import ir.dorravo.attribution.webbridge.MetrixAttributionBridge;

import listeners.NotificationHolder;

import platform.AppInstance;

import refresh.RefreshAction;

public class MainActivity extends AppCompatActivity {
    public static final int DEFAULT_VALUE=0 ;
    public WebView webView;
    /**
     * Pending callback from a page's file request; it is answered and cleared when a result for
     * request code 1 arrives.
     */
    public ValueCallback fileUploadCallback;
    public SwipeRefreshLayout swipeRefreshLayout;
    public Button refreshButton;
    /**
     * Set by the first back press that would leave the app; a press while it is true falls to the
     * default back handling, which finishes the activity.
     */
    public boolean exitPending = false;
    public final void loadUri(Uri uri) {
        String uriToLoad = "https://app.example/onboarding?pwa=true";
        if (uri != null) {
            String scheme = uri.getScheme();
            String host = uri.getHost();
            String appHost = Uri.parse(uriToLoad).getHost();
            if (scheme != null && ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                    && host != null && host.equalsIgnoreCase(appHost)) {
                uriToLoad = uri.toString();
            }
        }
        webView.loadUrl(uriToLoad);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ساخت channel برای اندروید 8 به بالا
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = Channels.create();
            Channels.configure(channel);

            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
        }

        // اجازه نوتیفیکیشن برای اندروید 13 به بالا
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                    != PackageManager.PERMISSION_GRANTED) {

                // The result of this request arrives with code 101, which
                // onRequestPermissionsResult passes only to super; the later request in onCreate
                // uses 1001, the code whose outcome is logged.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 101);
            }
        }
        // Must precede the findViewById calls below, which return null until the layout is set.
        setContentView(R.layout.activity_main);


        WebEngageConfig webEngageConfig = new WebEngageConfig.Builder()
                .setWebEngageKey("YOUR_WEBENGAGE_LICENSE_CODE")
                .build();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Activity.registerActivityLifecycleCallbacks exists only from API 29, which is why
            // this registration is gated on Q.
            registerActivityLifecycleCallbacks(new WebEngageActivityLifeCycleCallbacks(this, webEngageConfig));
        }

        webView = findViewById(R.id.webView); // initialise WebView

        // initialise Refresh Button
        refreshButton = findViewById(R.id.btn_refresh);
        refreshButton.setOnClickListener(new ClickAction(3, this));

        // --- SwipeRefreshLayout ---
        swipeRefreshLayout = findViewById(R.id.swipeRefresh);
        swipeRefreshLayout.setOnRefreshListener(new RefreshAction(14, this));

        // بدست آوردن Settings
        webView.clearCache(true);
        webView.clearHistory();

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true); // Enable file access
        webSettings.setAllowContentAccess(true); // Enable content access
        webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setAllowUniversalAccessFromFileURLs(true);
        webSettings.setBlockNetworkLoads(false);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setDatabaseEnabled(true);

        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
// CookieManager setup
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setAcceptThirdPartyCookies(webView, true);

        // Use custom WebViewClient
        webView.setWebViewClient(new MainWebViewClient(this));
        // The bridge object receives this activity and the refresh layout before it is exposed to
        // page scripts under the name JSInterface.
        WebAppInterface webAppInterface = new WebAppInterface();
        webAppInterface.activity = this;
        webAppInterface.refreshLayout = swipeRefreshLayout;
        webView.addJavascriptInterface(webAppInterface, "JSInterface");

        // --- اضافه کردن WebEngageMobileBridge ---
        webView.addJavascriptInterface(new WebEngageMobileBridge(this), "__WEBENGAGE_MOBILE_BRIDGE__");


        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new ChromeClient(this));
        // Each setWebViewClient call replaces the previous client, so the MainWebViewClient set
        // here is the one in effect.
        webView.setWebViewClient(new MainWebViewClient(this));

        // Metrix and AdTrace bridges
        MetrixAnalyticsBridge.registerAndGetInstance(webView);
        MetrixAttributionBridge.registerAndGetInstance(webView);
        AdTraceBridge.registerAndGetInstance(getApplication(), webView);


        Intent intent = getIntent();
        Uri dataUri = intent != null ? intent.getData() : null;
        loadUri(dataUri);

        // Static listener that WifiReceiver reports to; onDestroy clears it only while it still
        // belongs to this activity.
        WifiReceiver.listener = new NetworkListener(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1001);
            }
        }

        FirebaseMessaging messaging;
        synchronized (FirebaseMessaging.class) {
            messaging = FirebaseMessaging.getInstance(AppInstance.get());
        }
        // Request the FCM token on the messaging executor
        TaskCompletionSource<String> tokenSource = new TaskCompletionSource<>();
        TaskRunnable tokenRequest = new TaskRunnable(messaging, 12, tokenSource);
        messaging.executor.execute(tokenRequest);
        tokenSource.getTask().addOnCompleteListener(new NotificationHolder());
    }

    @Override
    public final void onPause() {
        super.onPause();
        AdTrace.onPause();
        // Flush cookies to storage when app goes to background
        CookieManager.getInstance().flush();
    }

    @Override
    public final void onStop() {
        super.onStop();
        CookieManager.getInstance().flush();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 with a pending callback is handled here. The callback gets a
        // one-element array built from the returned data string, or null when the user cancels or
        // no data comes back. It is then cleared so it is never answered twice.
        if (requestCode == 1 && fileUploadCallback != null) {
            Uri[] results = null;
            if (resultCode == RESULT_OK && data != null) {
                String dataString = data.getDataString();
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
            fileUploadCallback.onReceiveValue(results);
            fileUploadCallback = null;
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public final void onBackPressed() {
        // Case-insensitive check on the current URL; while on a login page, back never navigates
        // within the WebView.
        boolean isOnLogin = (webView.getUrl() != null && webView.getUrl().toLowerCase().contains("/login"));

        // Go back only if the previous page is neither Login nor Onboarding
        if (webView.canGoBack() && !isOnLogin
                && webView.copyBackForwardList().getSize() > 0
                && !webView.copyBackForwardList().getItemAtIndex(webView.copyBackForwardList().getCurrentIndex() - 1).getUrl().toLowerCase().contains("/login")
                && webView.copyBackForwardList().getSize() > 0
                && !webView.copyBackForwardList().getItemAtIndex(webView.copyBackForwardList().getCurrentIndex() - 1).getUrl().toLowerCase().contains("/onboarding")) {
            // canGoBack guarantees a current index of at least 1, so the entry at index minus one
            // exists. E.g. with history onboarding, home, profile: from profile, back goes to
            // home; from home, the previous entry is onboarding, so the press falls through to the
            // exit prompt.
            webView.copyBackForwardList();
            webView.goBack();
        } else {

            if (exitPending) {
                super.onBackPressed(); // Exit the app
            } else {
                // The first qualifying press only arms exit and shows a toast, and a DelayedAction
                // is posted on the main looper to run 2000 ms later.
                exitPending = true;
                Toast.makeText(this, "\u0628\u0631\u0627\u06cc \u062e\u0631\u0648\u062c \u0627\u0632 \u0628\u0631\u0646\u0627\u0645\u0647 \u0645\u062c\u062f\u062f\u0627 \u062f\u06a9\u0645\u0647 \u0628\u0627\u0632\u06af\u0634\u062a \u0631\u0627 \u0628\u0632\u0646\u06cc\u062f.", Toast.LENGTH_SHORT).show();
                try {
                    new Handler(Looper.getMainLooper()).postDelayed(new DelayedAction(21, this), 2000);
                } catch (Exception ignored) {
                }
            }
        }
    }

    @Override
    public final void onDestroy() {
        AdTraceBridge.unregister();
        // Checking ownership keeps a listener set by a newer MainActivity instance from being
        // cleared when an older instance is destroyed.
        if (WifiReceiver.listener != null && WifiReceiver.listener.activity == this) {
            WifiReceiver.listener = null;
        }
        super.onDestroy();
    }
    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent instead of the one that started
        // the activity.
        setIntent(intent);
        Uri dataUri = intent != null ? intent.getData() : null;
        loadUri(dataUri);
    }

    @Override
    public final void onResume() {
        super.onResume();
        AdTrace.onResume();

        // Reload the start page if the error page is showing
        if (webView != null) {
            try {
                String currentUrl = webView.getUrl();
                // The local asset error page is recognised by its URL prefix and replaced with the
                // start page on every resume.
                if (currentUrl != null && currentUrl.startsWith("file:///android_asset/error.html")) {
                    webView.loadUrl("https://app.example/onboarding?pwa=true");
                }
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 1001) {

            // Only the first result is inspected, matching the single permission requested; an
            // empty array, as for a cancelled request, counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                Log.d("msg", "\u0646\u0648\u062a\u06cc\u0641\u06cc\u06a9\u06cc\u0634\u0646 \u062f\u0627\u062f\u0647 \u0634\u062f");

            } else {

                Log.d("msg", "\u062f\u0633\u062a\u0631\u0633\u06cc \u0646\u0648\u062a \u0646\u062f\u0627\u062f  ");

            }
        }
    }

}
