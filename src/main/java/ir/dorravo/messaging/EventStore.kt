/*
 * Keeps pending analytics events in memory and mirrors them to SharedPreferences, with one JSON
 * entry per event id. Saves and removals are queued on a relay and buffered in a list. The list is
 * written in one editor batch once no new action has arrived for the debounce interval. Additions
 * and removals are held in side buffers and only merged into storedEvents when getAllEvents runs.
 * existingEventIds and eventCountPerType are updated at once by storeEvent, restoreEvents and
 * removeEvent, and they drive duplicate rejection, per-type limits, contains and size.
 */
package ir.dorravo.messaging

import android.content.Context
import android.content.SharedPreferences
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.t_2
import ir.dorravo.internal.MetrixConfig
import ir.dorravo.internal.MetrixMoshi
import ir.dorravo.internal.log.Mlog
import ir.dorravo.internal.utils.common.millis
import ir.dorravo.internal.utils.common.rx.PublishRelay
import ir.dorravo.internal.utils.common.rx.justDo
import java.io.IOException

/**
 * Utility class responsible for storing events on local storage.
 * For storing events data, [EventStore] class uses [SharedPreferences].
 */
internal class EventStore(
    private val metrixConfig: MetrixConfig,
    moshi: MetrixMoshi,
    context: Context
) {
    /**
     * Each key is an event id and each value is that event's JSON, as written in the persisting
     * loop and read back by restoreEvents.
     */
    private val sharedPrefs =
        context.getSharedPreferences(EVENT_STORE_NAME, Context.MODE_PRIVATE)
    private val eventAdapter: JsonAdapter<Event> = moshi.adapter(Event::class.java)
    private val persister = PublishRelay<PersistAction>()
    /**
     * Raised by storeEvent and restoreEvents and lowered by removeEvent, then compared against
     * metrixConfig.maxPendingEventsForType to reject events once a type is full.
     */
    private val eventCountPerType = mutableMapOf<EventType, Int>()

    // Holds fully initialized list of stored events. Note: it can also hold values that removed from event store
    private var storedEvents = listOf<Event>()
    /**
     * Events added since the last getAllEvents call; that call appends them to storedEvents and
     * resets this list.
     */
    private var newEvents = mutableListOf<Event>()
    /**
     * Ids removed since the last getAllEvents call; that call filters them out of storedEvents and
     * resets this set.
     */
    private var removedEvents = mutableSetOf<EventId>()

    /**
     * Ids currently held, whether stored or restored and not yet removed, so duplicate checks,
     * contains and size see changes immediately.
     */
    private val existingEventIds = mutableSetOf<EventId>()

    /**
     * The relay subscriptions are set up here, before any method can accept an action, so every
     * later Save or Remove reaches the buffer.
     */
    init {
        initializeEventPersisting()
    }

    /**
     * Additions are applied before removals. For example, stored [A, B] with new [C] and removed
     * {A} gives [B, C], which becomes the new storedEvents.
     */
    fun getAllEvents(): List<Event> {
        var events = storedEvents
        if (newEvents.isNotEmpty()) {
            events = events + newEvents
            newEvents = mutableListOf()
        }
        if (removedEvents.isNotEmpty()) {
            events = events.filter { event ->
                !removedEvents.contains(event.id)
            }
            removedEvents = mutableSetOf()
        }
        storedEvents = events
        return events
    }

    fun removeEvents(events: List<Pair<EventId, EventType>>) {
        events.forEach {
            removeEvent(it.first, it.second)
        }
    }

    /**
     * Returns the highest send priority among the recovered events. It returns null when the store
     * is empty, when every entry failed to parse, or when an unexpected error aborts the restore.
     */
    fun restoreEvents(): SendPriority? {
        return try {
            val savedEventKeys = sharedPrefs.all.keys
            val keysToRemove = mutableListOf<String>()
            val recoveredEvents = mutableListOf<Event>()
            var priority: SendPriority? = null
            if (savedEventKeys.size > 0) {
                // Starts at WHENEVER and is only raised, so when any entry survives the result is
                // never lower than WHENEVER.
                priority = SendPriority.WHENEVER
                savedEventKeys.forEach { key ->
                    val json = sharedPrefs.getString(key, "")
                    if (!json.isNullOrBlank()) {
                        val event: Event? = try {
                            eventAdapter.fromJson(json)
                        } catch (e: Exception) {
                            // Only IOException and t_2 count as a bad entry: it is logged, its key
                            // is queued for deletion and it is skipped. Any other exception
                            // reaches the outer catch and abandons the whole restore.
                            when (e) {
                                is IOException,
                                is t_2 -> {
                                    Mlog.warn(
                                        "EventStore",
                                        "Unable to recover persisted event",
                                        e,
                                        "Event Data" to json
                                    )
                                    keysToRemove.add(key)
                                    null
                                }
                                else -> {
                                    throw e
                                }
                            }
                        }
                        if (event != null) {
                            recoveredEvents.add(event)
                            increaseEventCount(event.type)
                            if (event.sendPriority > priority!!) {
                                priority = event.sendPriority
                            }
                        }
                    }

                }
                // Restored events reach readers on the next getAllEvents, and registering their
                // ids makes storeEvent reject the same ids later.
                newEvents.addAll(recoveredEvents)
                existingEventIds.addAll(recoveredEvents.map { it.id })
                Mlog.debug(
                    "EventStore",
                    "Restored ${savedEventKeys.size} pending events, will schedule with priority $priority",
                    "Event Types" to recoveredEvents.groupBy { it.type }.mapValues { it.value.size }
                )
                // Unreadable entries are deleted through the same debounced writer rather than by
                // editing the preferences directly.
                keysToRemove.forEach { key ->
                    persister.accept(PersistAction.Remove(key))
                }
                // For example, 3 keys with 1 unreadable still return the priority, while 3
                // unreadable keys return null.
                if (keysToRemove.size != savedEventKeys.size) {
                    priority
                } else null
            } else null
        } catch (e: Exception) {
            Mlog.error(
                "Event",
                EventRestoreException("Restoring events failed", e)
            )
            null
        }
    }

    /**
     * Returns false for a duplicate id or when the type is at its limit. For example, with a limit
     * of 10 and 10 pending, the event is dropped. When persist is false, the event is kept in
     * memory only.
     */
    fun storeEvent(event: Event, persist: Boolean): Boolean {
        if (existingEventIds.contains(event.id)) {
            Mlog.error(
                "EventStore",
                "Attempted to store event with duplicate id",
                "Event" to eventAdapter.toJson(event)
            )
            return false
        }
        val pendingEventCount = eventCountPerType[event.type] ?: 0
        return if (pendingEventCount >= metrixConfig.maxPendingEventsForType(event.type)) {
            Mlog.warn
                .message("Ignoring event with type ${event.type}, too many events of this type are already pending")
                .withTag("EventStore")
                .withData("Pending Count", eventCountPerType[event.type])
                .aggregate("event_type_limit", millis(500L)) {
                    message("Ignoring ${logs.size} events with type ${event.type}, too many events of this type are already pending")
                    withData("Pending Count", eventCountPerType[event.type])
                }
                .log()
            false
        } else {
            newEvents.add(event)
            existingEventIds.add(event.id)
            if (persist) {
                persistEvent(event)
            }
            increaseEventCount(event.type)
            true
        }
    }

    private fun decreaseEventCount(type: EventType) {
        // A missing count is treated as 1, so the first decrement for an unseen type stores 0.
        eventCountPerType[type] = (eventCountPerType[type] ?: 1) - 1
    }

    private fun increaseEventCount(type: EventType) {
        eventCountPerType[type] = (eventCountPerType[type] ?: 0) + 1
    }

    private fun initializeEventPersisting() {
        val events = mutableListOf<PersistAction>()
        // This first subscriber collects every action at once, and the debounced one below flushes
        // the whole collection.
        persister.justDo {
            events.add(it)
        }

        persister.debounce(STORE_WRITE_RATE_LIMIT).justDo {
            if (events.isNotEmpty()) {
                Mlog.trace(
                    "EventStore",
                    "Persisting ${events.size} changes in event store"
                )
                val editor = sharedPrefs.edit()
                events.forEach {
                    // Actions are applied in the order they arrived, so a Save followed by a
                    // Remove of the same id leaves no entry.
                    when (it) {
                        is PersistAction.Save -> {
                            val eventJson = eventAdapter.toJson(it.storedEvent)
                            editor.putString(it.storedEvent.id, eventJson).apply()
                        }
                        is PersistAction.Remove -> {
                            editor.remove(it.eventId)
                        }
                    }
                }
                editor.apply()
                // The buffer is cleared only after the batch is applied, so the next flush starts
                // empty.
                events.clear()
            }
        }
    }

    fun contains(eventId: EventId): Boolean {
        return existingEventIds.contains(eventId)
    }

    /**
     * Counts held ids, so a removal shows here before getAllEvents drops it from the list.
     */
    val size: Int
        get() = existingEventIds.size

    /**
     * When createEventPersistRequest is false, only events still held are saved, so an already
     * removed event is not written back. The result tells whether a Save was queued.
     */
    fun persistEvent(event: Event, createEventPersistRequest: Boolean = true): Boolean {
        return if (createEventPersistRequest || existingEventIds.contains(event.id)) {
            persister.accept(PersistAction.Save(event))
            true
        } else {
            false
        }
    }

    fun readEvents(): List<Event> {
        return getAllEvents()
    }

    /**
     * The id leaves existingEventIds at once, while the event stays in getAllEvents output until
     * the next call merges removedEvents.
     */
    fun removeEvent(storedEventId: EventId, storedEventType: EventType) {
        removedEvents.add(storedEventId)
        existingEventIds.remove(storedEventId)
        persister.accept(PersistAction.Remove(storedEventId))
        decreaseEventCount(storedEventType)
    }

    companion object {
        // We write to the store of a maximum of once per second
        private val STORE_WRITE_RATE_LIMIT = millis(1000L)
        const val EVENT_STORE_NAME = "metrix_event_store"
    }
}
