/*
 * Lazily builds and caches the one PostOffice. It pulls its ten collaborators from their own
 * singleton providers: event store, parcel stamper, server config, network courier, user info,
 * context, global and referrer lifecycles, storage and Moshi.
 */
package ir.dorravo.messaging;

import d6.Checks;

import ir.dorravo.UserInfoHolder_Provider;
import ir.dorravo.di.Context_Provider;
import ir.dorravo.di.MetrixGlobalLifecycle_Provider;
import ir.dorravo.di.MetrixMoshi_Provider;
import ir.dorravo.di.MetrixStorage_Provider;
import ir.dorravo.di.ReferrerLifecycle_Provider;
import ir.dorravo.di.ServerConfig_Provider;
import ir.dorravo.internal.utils.common.di.Provider;
import ir.dorravo.network.NetworkCourier_Provider;

public final class PostOffice_Provider implements Provider<PostOffice> {
    private static PostOffice instance;
    public static final PostOffice_Provider INSTANCE = new PostOffice_Provider();

    public ir.dorravo.messaging.PostOffice get() {
        // EventCourier_Provider and EventsPosterTask_FieldsInjector both call this get. After the
        // first call, every later caller receives the same cached post office and, through it, the
        // same event store and stamper.
        if (instance == null) {
            instance = new PostOffice(EventStore_Provider.INSTANCE.get(), ParcelStamper_Provider.INSTANCE.get(), ServerConfig_Provider.INSTANCE.get(), NetworkCourier_Provider.INSTANCE.get(), UserInfoHolder_Provider.INSTANCE.get(), Context_Provider.INSTANCE.get(), MetrixGlobalLifecycle_Provider.INSTANCE.get(), ReferrerLifecycle_Provider.INSTANCE.get(), MetrixStorage_Provider.INSTANCE.get(), MetrixMoshi_Provider.INSTANCE.get());
        }

        ir.dorravo.messaging.PostOffice postOffice = instance;
        if (postOffice == null) {
            Checks.throwUninitializedPropertyAccessException("instance");
            throw null;
        }

        return postOffice;
    }

    private PostOffice_Provider() {
    }
}
