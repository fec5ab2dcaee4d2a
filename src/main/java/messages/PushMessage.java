/*
 * Wraps a delivered message's Bundle. getData copies out only the string extras whose keys don't
 * belong to the push service itself. The notification field is public and is not set by this
 * class.
 */
package messages;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import listeners.NotificationHolder;

/**
 * A delivered push message.
 */
public final class PushMessage {
    public final Bundle bundle;
    public NotificationHolder notification;

    public PushMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    /** The message's data pairs: its string extras other than the push service's own keys. */
    public final Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            // Keeps only String values and drops keys starting with "gcm." or "google." and the
            // key "from"; e.g. {from, gcm.n.title, price="5"} gives {price="5"}.
            if (value instanceof String && !key.startsWith("gcm.") && !key.startsWith("google.") && !key.equals("from")) {
                data.put(key, (String) value);
            }
        }
        return data;
    }
}
