package ir.dorravo.messaging

internal sealed class PersistAction {

    // Stores the event in sharedPreferences
    class Save(val storedEvent: Event) : PersistAction()

    // Remove persisted event from store
    class Remove(val eventId: EventId) : PersistAction() {
        // constructor that takes eventId from given event
        constructor(storedEvent: Event) : this(storedEvent.id)
    }
}
