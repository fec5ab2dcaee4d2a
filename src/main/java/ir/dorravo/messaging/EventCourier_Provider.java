/*
 * Lazily builds and caches one EventCourier, wiring it from the singleton providers of the post
 * office, session id, server config, user configuration, last session and network info.
 */
package ir.dorravo.messaging;

import d6.Checks;

import ir.dorravo.UserConfiguration_Provider;
import ir.dorravo.di.ServerConfig_Provider;
import ir.dorravo.internal.utils.common.di.Provider;
import ir.dorravo.session.LastSessionHolder_Provider;
import ir.dorravo.session.SessionIdProvider_Provider;
import ir.dorravo.utils.NetworkInfoHelper_Provider;

public final class EventCourier_Provider implements Provider<EventCourier> {
    private static EventCourier instance;
    public static final EventCourier_Provider INSTANCE = new EventCourier_Provider();

    @Override
    public ir.dorravo.messaging.EventCourier get() {
        // Each argument comes from its own provider's get, so building the courier also builds any
        // of those objects not yet cached.
        if (instance == null) {
            instance = new ir.dorravo.messaging.EventCourier(PostOffice_Provider.INSTANCE.get(), SessionIdProvider_Provider.INSTANCE.get(), ServerConfig_Provider.INSTANCE.get(), UserConfiguration_Provider.INSTANCE.get(), LastSessionHolder_Provider.INSTANCE.get(), NetworkInfoHelper_Provider.INSTANCE.get());
        }

        ir.dorravo.messaging.EventCourier courier = instance;
        // instance was set just above, so this branch only makes sure a null is thrown on rather
        // than returned.
        if (courier == null) {
            Checks.throwUninitializedPropertyAccessException("instance");
            throw null;
        }

        return courier;
    }

    private EventCourier_Provider() {
    }
}
