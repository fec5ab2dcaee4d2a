/*
 * Serializes a parcel together with its stamps: the base parcel fields are written first, then one
 * nested object where each stamp's type name keys that stamp's own JSON.
 */
package ir.dorravo.messaging

import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import ir.dorravo.messaging.stamp.ParcelStamp

/**
 * A [Parcel] carrying stamps, which are written under [PARCEL_STAMP_KEY] when serialized
 */
class StampedParcel(parcel: Parcel, val stamps: List<ParcelStamp>) :
    Parcel(parcel.parcelId, parcel.events) {

    override fun toJson(moshi: Moshi, writer: JsonWriter) {
        super.toJson(moshi, writer)

        writer.name(PARCEL_STAMP_KEY)
        writer.beginObject()
        // Stamps are written in list order, and two stamps of the same type would write the same
        // key twice.
        stamps.forEach {
            writer.name(it.type.stampName)
            it.toJson(moshi, writer)
        }
        writer.endObject()
    }

    companion object {
        const val PARCEL_STAMP_KEY = "metaData"
    }
}
