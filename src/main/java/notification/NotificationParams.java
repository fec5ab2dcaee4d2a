/*
 * Typed reading of a push message's notification keys. Every getter goes through getString, which
 * turns any stored value into text or null. JSON-valued keys are parsed by getArray. Missing or
 * malformed values give null, or false for booleans, so callers must handle absence. The Context
 * constructor gives an empty bundle for the attribution callback, which only logs.
 */
package notification;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import io.adtrace.sdk.OnAttributionChangedListener;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Reads the notification keys (gcm.n.*) of a push message's bundle. Made with a Context, it is the
 * app's AdTrace attribution listener.
 */
public final class NotificationParams implements OnAttributionChangedListener {
    public final Bundle bundle;

    /**
     * The context is not kept; getters on this instance see an empty bundle, so they return null
     * or false.
     */
    public NotificationParams(Context context) {
        this.bundle = new Bundle();
    }

    public NotificationParams(Bundle bundle) {
        this.bundle = bundle;
    }

    /** Whether the message carries a notification: any gcm.n.* key. */
    public static boolean isNotification(Bundle bundle) {
        // A null bundle counts as no notification; the scan stops at the first "gcm.n." key.
        if (bundle == null) {
            return false;
        }
        for (String key : bundle.keySet()) {
            if (key.startsWith("gcm.n.")) {
                return true;
            }
        }
        return false;
    }

    public final String getString(String key) {
        Object value = bundle.get(key);
        // Any stored type is turned into text with toString; a missing key gives null.
        return value == null ? null : value.toString();
    }

    /** The string resource name that localizes key. */
    public final String getLocalizationKey(String key) {
        // E.g. key "gcm.n.title" reads "gcm.n.title_loc_key".
        return getString(key + "_loc_key");
    }

    /** The format arguments of key's localized string, from a JSON array. */
    public final Object[] getLocalizationArgs(String key) {
        // A missing or malformed "_loc_args" value gives null; elements are copied in order as the
        // JSON array holds them.
        JSONArray array = getArray(key + "_loc_args");
        if (array == null) {
            return null;
        }
        Object[] args = new Object[array.length()];
        for (int i = 0; i < args.length; i++) {
            args[i] = array.opt(i);
        }
        return args;
    }

    public final Integer getInteger(String key) {
        String value = getString(key);
        try {
            // E.g. "12" gives 12, while "12.5" or "abc" logs a warning and gives null.
            return value == null ? null : Integer.valueOf(value);
        } catch (NumberFormatException e) {
            Log.w("NotificationParams", "Not an integer: " + key);
            return null;
        }
    }

    /** "1" and "true" are true. */
    public final boolean getBoolean(String key) {
        String value = getString(key);
        // parseBoolean ignores case, so "TRUE" is true; a missing key, "0" or any other text is
        // false.
        return "1".equals(value) || Boolean.parseBoolean(value);
    }

    public final Long getEventTime() {
        String value = getString("gcm.n.event_time");
        try {
            // An unparsable time gives null without the warning that getInteger logs.
            return value == null ? null : Long.valueOf(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Colour, on and off times, from "gcm.n.light_settings": ["#rrggbb", on, off]. */
    public final int[] getLightSettings() {
        JSONArray array = getArray("gcm.n.light_settings");
        // Anything other than exactly three entries gives null.
        if (array == null || array.length() != 3) {
            return null;
        }
        try {
            // E.g. ["#ff0000", 500, 1000] gives the red colour int, 500 and 1000; an unknown
            // colour string or a non-numeric time gives null.
            return new int[]{android.graphics.Color.parseColor(array.getString(0)), array.getInt(1), array.getInt(2)};
        } catch (JSONException | IllegalArgumentException e) {
            return null;
        }
    }

    public final long[] getVibrateTimings() {
        JSONArray array = getArray("gcm.n.vibrate_timings");
        if (array == null) {
            return null;
        }
        long[] timings = new long[array.length()];
        for (int i = 0; i < timings.length; i++) {
            // optLong turns an entry that isn't a number into 0 instead of failing the whole
            // array.
            timings[i] = array.optLong(i);
        }
        return timings;
    }

    private JSONArray getArray(String key) {
        String value = getString(key);
        try {
            // Text that isn't a JSON array gives null, the same as a missing key.
            return value == null ? null : new JSONArray(value);
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public final void onAttributionChanged(String attribution) {
        // The attribution callback only logs the new attribution.
        Log.d("AdTrace", "Attribution: " + attribution);
    }
}
