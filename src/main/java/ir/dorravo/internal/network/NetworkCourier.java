/*
 * Builds one API client in the constructor and exposes two requests through it: a crash upload
 * with a Sentry-style auth header and a JSON content type, and an SDK configuration fetch that
 * passes component ids looked up by name. Both methods return an unexecuted retrofit Call, so the
 * caller decides whether to execute it synchronously or enqueue it.
 */
package ir.dorravo.internal.network;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

import ir.dorravo.internal.MetrixInternals;
import ir.dorravo.internal.MetrixMoshi;
import ir.dorravo.internal.sentry.model.SentryCrashModel;

import retrofit2.Call;

public final class NetworkCourier {

	private final ApiClient client;

	public final Call<Void> reportCrash(String sentryDSN, SentryCrashModel crash) {
		Intrinsics.checkNotNullParameter(sentryDSN, "sentryDSN");
		Intrinsics.checkNotNullParameter(crash, "crash");
		// The auth value is the fixed client string ending in sentry_key= followed by sentryDSN,
		// and the crash body is sent as JSON.
		return this.client.reportCrash(MapsKt.mapOf(new Pair[]{new Pair("X-Sentry-Auth", Intrinsics.stringPlus("Sentry sentry_version=6,sentry_client=sentry-java/1.7.5,sentry_key=", sentryDSN)), new Pair("Content-Type", "application/json")}), crash);
	}

	public NetworkCourier(MetrixMoshi moshi) {
		Intrinsics.checkNotNullParameter(moshi, "moshi");
		// The client is created once per courier, and NetworkCourier_Provider keeps a single
		// courier, so this one client serves every call made through it.
		this.client = ServiceGenerator.INSTANCE.createService("https://cdn.sdk-config.example/", ApiClient.class, moshi);
	}

	public final Call<ServerConfigResponseModel> getSDKConfig() {
		// Each id comes from a by-name map lookup, so a name absent from that map yields null for
		// that argument.
		return this.client.getSDKConfig("1.6.0", (String) MetrixInternals.INSTANCE.getComponentIdsByName$internal_release().get("Metrix"), (String) MetrixInternals.INSTANCE.getComponentIdsByName$internal_release().get("Deeplink"));
	}
}
