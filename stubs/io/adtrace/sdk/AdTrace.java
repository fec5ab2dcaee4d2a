// Stand-in for the AdTrace attribution SDK (a service that can't be had here): it keeps its
// settings, whether the app is in the foreground and the push token, and sends nothing.
package io.adtrace.sdk;

import android.content.Context;
import android.util.Log;

public final class AdTrace {
    public static AdTraceConfig config;
    public static boolean resumed;
    public static String pushToken;

    public static void onCreate(AdTraceConfig adTraceConfig) {
        config = adTraceConfig;
    }

    public static void onResume() {
        resumed = true;
    }

    public static void onPause() {
        resumed = false;
    }

    public static void setPushToken(String token, Context context) {
        pushToken = token;
        Log.d("AdTrace", "push token set");
    }
}
