/*
 * Base type for events whose identity is their id alone: equals and hashCode look only at getId.
 * Two events with the same id count as equal whatever their type, time or priority.
 */
package ir.dorravo.messaging;

import d6.Checks;

import ir.dorravo.internal.utils.common.Time;

public abstract class Event {
    public abstract String getId();

    public abstract EventType getType();

    public abstract Time getTime();

    public abstract SendPriority getSendPriority();

    public abstract String getConnectionType();

    public boolean equals(Object obj) {
        return obj instanceof Event && Checks.areEqual(this.getId(), ((Event) obj).getId());
    }

    public int hashCode() {
        return this.getId().hashCode();
    }
}
