/*
 * Supplies the acquisition part of a parcel stamp. Each collectStampData call looks up the current
 * component and reads the attribution data from its attribution manager. It returns the source,
 * campaign, ad set, ad, tracker token and sub id under fixed keys. As a DynamicStamp it is
 * collected again every time it is written.
 */
package ir.dorravo.messaging.stamp;

import ir.dorravo.AttributionData;
import ir.dorravo.di.MetrixComponent;
import ir.dorravo.internal.MetrixException;
import ir.dorravo.internal.MetrixInternals;

import java.util.Map;

import y5.Pair;

import z5.MapFactory;

public final class AcquisitionStamp extends DynamicStamp {
    public static final AcquisitionStamp INSTANCE = new AcquisitionStamp();
    private static final ParcelStampType type;
    private static MetrixComponent metrix;

    public Map<String, Object> collectStampData() {
        MetrixComponent component = MetrixInternals.INSTANCE.getComponent(MetrixComponent.class);
        // With no registered component there is no attribution data to read, so the stamp throws
        // MetrixException instead of writing an empty map.
        if (component == null) {
            throw new MetrixException("Error trying to retrieve Metrix instance in stamp data provider");
        } else {
            // Every call stores the component it found in the static field, replacing the previous
            // one.
            metrix = component;
            AttributionData attributionData = metrix.attributionManager().getAttributionData();
            Map<String, Object> attributionStampData = MapFactory.mapOf(new Pair("source", attributionData.getAcquisitionSource()), new Pair("campaign", attributionData.getAcquisitionCampaign()), new Pair("adSet", attributionData.getAcquisitionAdSet()), new Pair("ad", attributionData.getAcquisitionAd()), new Pair("trackerToken", attributionData.getTrackerToken()), new Pair("subId", attributionData.getAcquisitionSubId()));
            return attributionStampData;
        }
    }

    private AcquisitionStamp() {
    }

    public ParcelStampType getType() {
        return type;
    }

    static {
        type = ParcelStampType.ACQUISITION_INFO_STAMP;
    }
}
