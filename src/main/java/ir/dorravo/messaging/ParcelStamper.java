/*
 * Wraps a parcel in a StampedParcel that carries one stamp per ParcelStampType constant, in
 * declaration order. A parcel that is already a StampedParcel is returned as it is, so stamping
 * twice adds nothing.
 */
package ir.dorravo.messaging;

import com.google.android.gms.internal.measurement.Lists;

import d6.Checks;

import ir.dorravo.messaging.stamp.ParcelStamp;
import ir.dorravo.messaging.stamp.ParcelStampType;

import java.util.ArrayList;
import java.util.List;

import z5.ArrayAsCollection;
import z5.EmptyList;
import z5.Iterables;

/** Stamper helps with stamping parcels with the data of every stamp type. */
public final class ParcelStamper {

    /** Creates one stamp for each {@link ParcelStampType}. */
    private List<ParcelStamp> createStamps() {
        // The length check picks an empty list, a single-item list or a copy of the array. For
        // example, three constants give an ArrayList of three, and the destination list is sized
        // from it.
        ParcelStampType[] stampTypeArray = ParcelStampType.values();
        int length = stampTypeArray.length;
        Iterable stampTypes;
        if (length != 0) {
            if (length != 1) {
                stampTypes = new ArrayList<>(new ArrayAsCollection(stampTypeArray, false));
            } else {
                stampTypes = Lists.listOf(stampTypeArray[0]);
            }
        } else {
            stampTypes = EmptyList.INSTANCE;
        }
        ArrayList<ParcelStamp> destination = new ArrayList<>(Iterables.sizeOrDefault(stampTypes));
        for (ParcelStampType stamp : (Iterable<ParcelStampType>) stampTypes) {
            destination.add(ParcelStamp.Companion.getStampByType(stamp));
        }

        return destination;
    }

    public final StampedParcel stampParcel(Parcel parcel) {
        Checks.checkNotNullParameter(parcel, "parcel");

        // A new stamp list is built on each call that wraps a parcel.
        return parcel instanceof StampedParcel ? (StampedParcel) parcel : new StampedParcel(parcel, this.createStamps());
    }
}
