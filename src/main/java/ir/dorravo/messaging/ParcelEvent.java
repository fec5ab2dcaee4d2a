/*
 * Like Event but without a send priority, a parcel event's identity is its id alone. equals and
 * hashCode use only getId, so a null id makes hashCode throw.
 */
package ir.dorravo.messaging;

import d6.Checks;

import ir.dorravo.internal.utils.common.Time;

public abstract class ParcelEvent {
    public abstract String getId();

    public abstract EventType getType();

    public abstract Time getTime();

    public abstract String getConnectionType();

    public boolean equals(Object obj) {
        return obj instanceof ParcelEvent && Checks.areEqual(this.getId(), ((ParcelEvent) obj).getId());
    }

    public int hashCode() {
        return this.getId().hashCode();
    }
}
