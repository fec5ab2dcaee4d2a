/*
 * Starts process-wide services when the application is created and keeps user and device details
 * in public static fields shared across the process. onCreate configures AdTrace and lifecycle
 * callbacks, asks Firebase Messaging for a token whose task result goes to an AppListener, and
 * registers a connectivity receiver. It then opens the Room database and reads the fingerprint
 * flag from it. Device and version details are filled in afterwards, and Metrix attribution
 * changes go to a second AppListener. The database must be built before anything queries the
 * static database field.
 */
package com.melretra.talasea;

import android.app.Application;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.provider.Settings;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import base.TaskRunnable;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.messaging.FirebaseMessaging;

import handlers.AppListener;
import handlers.LifecycleCallbacks;

import io.adtrace.sdk.AdTrace;
import io.adtrace.sdk.AdTraceConfig;
import io.adtrace.sdk.LogLevel;

import ir.dorravo.attribution.MetrixAttribution;

import java.util.List;

import localStorage.AppDatabase;
import localStorage.Local_UserData;

import notification.NotificationParams;

import platform.AppInstance;

public class App extends Application {

    public static String deviceInfo = "";
    /**
     * Startup values that onCreate overwrites with the installed package's versionName and
     * versionCode; they stay 33 only if the package lookup throws NameNotFoundException.
     */
    public static String versionName ="33";
    public static int versionCode=33;
    public static  String defaultStatus="notSet";
    public static String userToken="";
    public static String userName="";
    public static String userPhone="";
    public static String userCode="";
    public static  String userBirthdate="";
    public static  String userFullName="";
    public static AppDatabase database;
    public static Boolean fingerPrintEnabled =false;
    @Override
    public final void onCreate(){

        super.onCreate();
        String appToken = "YOUR_ADTRACE_APP_TOKEN";
        String environment = "production";
        AdTraceConfig adTraceConfig = new AdTraceConfig(this, appToken, environment);
        adTraceConfig.setAppSecret(0L,
                0L,
                0L,
                0L,
                0L);
        adTraceConfig.setLogLevel(LogLevel.VERBOSE);
        AdTrace.onCreate(adTraceConfig);
        registerActivityLifecycleCallbacks(new LifecycleCallbacks());
        adTraceConfig.setOnAttributionChangedListener(new NotificationParams(this));
        FirebaseMessaging messaging;
        synchronized (FirebaseMessaging.class) {
            messaging = FirebaseMessaging.getInstance(AppInstance.get());
        }
        // Request the FCM token on the messaging executor
        TaskCompletionSource<String> tokenSource = new TaskCompletionSource<>();
        TaskRunnable tokenRequest = new TaskRunnable(messaging, 12, tokenSource);
        messaging.executor.execute(tokenRequest);
        // A Task listener added after the work has started still fires if the task has already
        // completed, so starting the request before attaching the listener does not lose the
        // result.
        tokenSource.getTask().addOnCompleteListener(new AppListener(this));
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            // A failure to register is swallowed, so startup continues but WifiReceiver gets no
            // connectivity broadcasts.
            registerReceiver(new WifiReceiver(), filter);
        } catch (Exception ignored) {
        }

        RoomDatabase.Builder<AppDatabase> builder = Room.databaseBuilder(App.this, AppDatabase.class, "db-contacts");
        // Needed because onCreate queries the user table on the main thread further down; without
        // it Room throws IllegalStateException for main-thread queries.
        builder.allowMainThreadQueries();
        // An older or a newer schema is dropped and made anew.
        builder.fallbackToDestructiveMigration();
        database = builder.build();
// Fingerprint is disabled by default
        fingerPrintEnabled = false;
        try {
            // Only the first stored row decides the flag. An empty table keeps false, any
            // exception resets it to false, and a row whose fingerPrintStatus is null leaves this
            // Boolean field null.
            List<Local_UserData> userDataList = database.userDataDao().getAll();

            if (!userDataList.isEmpty()) {
                fingerPrintEnabled = userDataList.get(0).fingerPrintStatus;
            }
        } catch (Exception e) {
            fingerPrintEnabled = false;
        }
        try {
            // Built before the package lookup, so a NameNotFoundException there still leaves
            // deviceInfo set.
            deviceInfo = buildDeviceInfo();
            versionName = getBaseContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionName;
            versionCode = getBaseContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException ex) {

        }
        MetrixAttribution.setOnAttributionChangedListener(new AppListener(App.this));

    }
    /**
     * Joins ANDROID_ID and eight Build fields with underscores, e.g. id "abc" gives
     * "abc_<USER>_<ID>_<BOARD>_<BRAND>_<DEVICE>_<MANUFACTURER>_<MODEL>_<PRODUCT>". If reading
     * ANDROID_ID throws, the result starts with "_". If it returns null, StringBuilder appends the
     * text "null".
     */
    public final String buildDeviceInfo() {
        String deviceId = "";
        try {
            deviceId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception ignored) {
        }

        StringBuilder builder = new StringBuilder();
        builder.append(deviceId);
        builder.append('_');
        builder.append(Build.USER);
        builder.append('_');
        builder.append(Build.ID);
        builder.append('_');
        builder.append(Build.BOARD);
        builder.append('_');
        builder.append(Build.BRAND);
        builder.append('_');
        builder.append(Build.DEVICE);
        builder.append('_');
        builder.append(Build.MANUFACTURER);
        builder.append('_');
        builder.append(Build.MODEL);
        builder.append('_');
        builder.append(Build.PRODUCT);
        return builder.toString();
    }

}
