/*
 * Lazily builds one NetworkCourier on the first get() and returns that same object on later calls,
 * wiring in the Moshi instance obtained from its own provider.
 */
package ir.dorravo.internal.network;

import kotlin.jvm.internal.Intrinsics;

import ir.dorravo.internal.MetrixMoshi_Provider;
import ir.dorravo.internal.utils.common.di.Provider;

public final class NetworkCourier_Provider implements Provider<NetworkCourier> {

	public static final NetworkCourier_Provider INSTANCE = new NetworkCourier_Provider();
	private static NetworkCourier instance;

	private NetworkCourier_Provider() {
	}

	@Override
	public NetworkCourier get() {
		if (instance == null) {
			instance = new NetworkCourier(MetrixMoshi_Provider.INSTANCE.get());
		}
		NetworkCourier networkCourier = instance;
		// instance was assigned just above whenever it was null, so this branch returns in every
		// case and the throw below is not reached.
		if (networkCourier != null) {
			return networkCourier;
		}
		Intrinsics.throwUninitializedPropertyAccessException("instance");
		throw null;
	}
}
