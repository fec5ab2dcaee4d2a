/*
 * Static helpers shared by the widget code. fetch stores each metal's series as comma-joined
 * numbers in private preferences, and getQuote reads it back into a PriceQuote. Fetch failures
 * keep the stored values. The formatters turn quotes into widget text. The scheduling helpers
 * arrange later refreshes through the job service or an alarm that broadcasts to
 * NetworkChangeReceiver.
 */
package v5;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melretra.talasea.GoldPriceRowWidgetProvider;
import com.melretra.talasea.GoldPriceWidgetProvider;
import com.melretra.talasea.MetalPricesWidgetProvider;
import com.melretra.talasea.NetworkChangeReceiver;
import com.melretra.talasea.WidgetRefreshJobService;

import java.util.Locale;

import retrofit2.Response;
import webServises.RetrofitClientInstance;
import webServises.WebServise;

/** Prices for the widgets: the fetch, the stored quotes, their texts and the refresh schedule. */
public final class PriceHelper {
    /**
     * One preferences file, with one key per metal holding its series, e.g. "100.0,102.5".
     */
    private static final String PREFS = "widget_prices";
    /**
     * Used both as response fields and as preference keys.
     */
    private static final String[] METALS = {"gold", "silver"};
    /**
     * Half an hour.
     */
    private static final long ALARM_DELAY_MS = AlarmManager.INTERVAL_HALF_HOUR;

    private PriceHelper() {
    }

    /** The last stored quote of "gold" or "silver", or null. */
    public static PriceQuote getQuote(Context context, String metal) {
        String saved = prefs(context).getString(metal, null);
        if (saved == null) return null;
        // fetch never stores an empty series, so a stored value has at least one number; e.g.
        // "100.0,102.5" gives a quote with change 2.5.
        String[] parts = saved.split(",");
        double[] series = new double[parts.length];
        for (int i = 0; i < parts.length; i++) series[i] = Double.parseDouble(parts[i]);
        return new PriceQuote(series);
    }

    /**
     * Fetches the prices (synchronously, so off the main thread) and stores each metal's series.
     * A failed fetch keeps the stored quotes; returns whether it succeeded.
     */
    public static boolean fetch(Context context) {
        try {
            Response<JsonObject> response = RetrofitClientInstance.getInstance()
                    .create(WebServise.class).getPrices().execute();
            JsonObject body = response.body();
            if (!response.isSuccessful() || body == null) return false;
            SharedPreferences.Editor editor = prefs(context).edit();
            for (String metal : METALS) {
                JsonElement e = body.get(metal);
                // A metal that is missing, not an array or empty is skipped and keeps its old
                // value; the other metal is still written.
                if (e == null || !e.isJsonArray() || e.getAsJsonArray().size() == 0) continue;
                editor.putString(metal, join(e.getAsJsonArray()));
            }
            // commit writes before returning, so a redraw that follows sees the new values.
            editor.commit();
            return true;
        } catch (Exception e) {
            // Network or data errors: the stored quotes stay.
            return false;
        }
    }

    private static String join(JsonArray series) {
        StringBuilder sb = new StringBuilder();
        for (JsonElement v : series) {
            if (sb.length() > 0) sb.append(',');
            // E.g. [100, 102.5] is stored as "100.0,102.5". A non-numeric entry throws and ends in
            // fetch's catch before commit, so nothing is written.
            sb.append(v.getAsDouble());
        }
        return sb.toString();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Whole units with grouping, e.g. 5,316,000. */
    public static String formatPrice(double price) {
        // Rounded to a whole number; Locale.US fixes the comma separator, e.g. 5315999.6 gives
        // "5,316,000".
        return String.format(Locale.US, "%,d", Math.round(price));
    }

    /** Signed percent with two decimals, e.g. +2.23%. */
    public static String formatChange(double change) {
        // The sign is always shown, e.g. 2.231 gives "+2.23%" and -0.5 gives "-0.50%".
        return String.format(Locale.US, "%+.2f%%", change);
    }

    /** True when there is no active connected network. */
    public static boolean isOffline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info == null || !info.isConnected();
    }

    /** The prices page that a tap on a widget opens in MainActivity. */
    public static Uri getLaunchUri(Context context) {
        // The same fixed address whatever the context.
        return Uri.parse("https://app.example/prices");
    }

    /** One-shot refresh job, run once a network is there. */
    public static void scheduleUpdates(Context context) {
        WidgetRefreshJobService.scheduleRefreshJob(context, 0);
    }

    /** One inexact alarm about 30 min ahead that refreshes every widget; setting it again replaces it. */
    public static void scheduleRefreshAlarm(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (am == null) return;
        // The same request code and intent give the same PendingIntent, so FLAG_UPDATE_CURRENT
        // reuses it and set replaces the earlier alarm instead of adding one.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, new Intent(context, NetworkChangeReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // ELAPSED_REALTIME does not wake the device, so the alarm can fire late while the device
        // sleeps.
        am.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + ALARM_DELAY_MS, pi);
    }

    /** Whether any instance of any of the three price widgets is left. */
    public static boolean hasActiveWidgets(Context context) {
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        Class<?>[] providers = {GoldPriceWidgetProvider.class, GoldPriceRowWidgetProvider.class,
                MetalPricesWidgetProvider.class};
        for (Class<?> provider : providers) {
            // Returns at the first provider that has any instance.
            if (mgr.getAppWidgetIds(new ComponentName(context, provider)).length > 0) return true;
        }
        return false;
    }
}
