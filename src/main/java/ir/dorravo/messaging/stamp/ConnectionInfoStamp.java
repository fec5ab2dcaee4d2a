/*
 * Describes the device's current connection for a parcel stamp. collectStampData fetches the
 * component, asks its network info helper for the network type and records that type's name under
 * connectionType. Mobile networks add the data network, generation, operator codes and cell ids.
 * Wi-Fi adds the router BSSID, and any other type gives the name alone.
 */
package ir.dorravo.messaging.stamp;

import c6.MapBuilders;

import ir.dorravo.di.MetrixComponent;
import ir.dorravo.internal.MetrixException;
import ir.dorravo.internal.MetrixInternals;
import ir.dorravo.utils.NetworkType;

import java.util.LinkedHashMap;
import java.util.Map;

import y5.Pair;

import z5.MapFactory;

public final class ConnectionInfoStamp extends OneTimeComputedStamp {
    public static final ConnectionInfoStamp INSTANCE = new ConnectionInfoStamp();
    private static final ParcelStampType type;
    private static MetrixComponent metrix;

    public Map<String, Object> collectStampData() {
        MetrixComponent component = MetrixInternals.INSTANCE.getComponent(MetrixComponent.class);
        // A missing component throws MetrixException instead of producing a stamp without
        // connection data.
        if (component == null) {
            throw new MetrixException("Error trying to retrieve Metrix instance in stamp data provider");
        } else {
            metrix = component;
            NetworkType networkType = metrix.networkInfoHelper().getNetworkType();
            // The map starts sized for the single connectionType entry and grows as the mobile or
            // Wi-Fi branch adds keys. LinkedHashMap keeps the keys in insertion order.
            Map<String, Object> stampData = new LinkedHashMap<>(MapBuilders.mapCapacity(1));
            Pair[] pairs = new Pair[]{new Pair("connectionType", networkType.getName())};
            MapFactory.putAll(stampData, pairs);
            if (networkType instanceof NetworkType.Mobile) {
                NetworkType.Mobile mobile = (NetworkType.Mobile) networkType;
                stampData.put("networkType", mobile.getDataNetwork());
                // dataAvailability is set to true on this branch only; Wi-Fi and other types leave
                // the key out rather than writing false.
                stampData.put("dataAvailability", Boolean.TRUE);
                stampData.put("networkGeneration", mobile.getGeneration());
                stampData.put("mnc", mobile.getMnc());
                stampData.put("mcc", mobile.getMcc());
                stampData.put("gsmCid", mobile.getCid());
                Object lac = mobile.getLac();
                String lacKey = "gsmLac";
                stampData.put(lacKey, lac);
            } else if (networkType instanceof NetworkType.Wifi) {
                Object bssid = ((NetworkType.Wifi) networkType).getBssid();
                String bssidKey = "wifiRouterBSSId";
                stampData.put(bssidKey, bssid);
            }

            return stampData;
        }
    }

    private ConnectionInfoStamp() {
    }

    public ParcelStampType getType() {
        return type;
    }

    static {
        type = ParcelStampType.CONNECTION_INFO_STAMP;
    }
}
