/*
 * Lazily builds one PlayServiceAdId from the shared context on the first get() and hands back that
 * same object on each later call.
 */
package ir.dorravo.internal.utils;

import kotlin.jvm.internal.Intrinsics;

import ir.dorravo.internal.di.Context_Provider;
import ir.dorravo.internal.utils.common.di.Provider;

public final class PlayServiceAdId_Provider implements Provider<PlayServiceAdId> {

	public static final PlayServiceAdId_Provider INSTANCE = new PlayServiceAdId_Provider();
	private static PlayServiceAdId instance;

	private PlayServiceAdId_Provider() {
	}

	@Override
	public PlayServiceAdId get() {
		if (instance == null) {
			instance = new PlayServiceAdId(Context_Provider.INSTANCE.get());
		}
		PlayServiceAdId playServiceAdId = instance;
		// instance was just assigned if it was null, so this branch always returns and the throw
		// is not reached.
		if (playServiceAdId != null) {
			return playServiceAdId;
		}
		Intrinsics.throwUninitializedPropertyAccessException("instance");
		throw null;
	}
}
