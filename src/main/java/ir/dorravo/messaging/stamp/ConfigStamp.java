/*
 * A stamp whose only data is the current time in milliseconds, under the key timestamp. As a
 * DynamicStamp it is read again on each serialization, so each write carries its own time.
 */
package ir.dorravo.messaging.stamp;

import c6.MapBuilders;

import ir.dorravo.internal.utils.common.TimeKt;

import java.util.Map;

import y5.Pair;

public final class ConfigStamp extends DynamicStamp {
    public static final ConfigStamp INSTANCE = new ConfigStamp();
    private static final ParcelStampType type;

    public Map<String, Object> collectStampData() {
        Long now = TimeKt.nowMillis();
        return MapBuilders.mapOf(new Pair("timestamp", now));
    }

    private ConfigStamp() {
    }

    public ParcelStampType getType() {
        return type;
    }

    static {
        type = ParcelStampType.CONFIG_STAMP;
    }
}
