/*
 * Lazily builds and caches the single EventStore from the config, Moshi and Android context
 * providers, and returns that same store on every later call.
 */
package ir.dorravo.messaging;

import d6.Checks;

import ir.dorravo.di.Context_Provider;
import ir.dorravo.di.MetrixMoshi_Provider;
import ir.dorravo.internal.MetrixConfig_Provider;
import ir.dorravo.internal.utils.common.di.Provider;

public final class EventStore_Provider implements Provider<EventStore> {
    private static EventStore instance;
    public static final EventStore_Provider INSTANCE = new EventStore_Provider();

    public ir.dorravo.messaging.EventStore get() {
        if (instance == null) {
            instance = new EventStore(MetrixConfig_Provider.INSTANCE.get(), MetrixMoshi_Provider.INSTANCE.get(), Context_Provider.INSTANCE.get());
        }

        ir.dorravo.messaging.EventStore store = instance;
        // Set just above, so this check only makes sure get never returns null.
        if (store == null) {
            Checks.throwUninitializedPropertyAccessException("instance");
            throw null;
        }

        return store;
    }

    private EventStore_Provider() {
    }
}
