/*
 * Lazily builds a single CrashReporter on the first get(), taking each of its seven dependencies
 * (context, network courier, application and device info helpers, advertising info, report data
 * and server config) from their own singleton providers. Later calls return the cached reporter
 * without asking those providers again.
 */
package ir.dorravo.internal.sentry;

import kotlin.jvm.internal.Intrinsics;

import ir.dorravo.internal.ServerConfig_Provider;
import ir.dorravo.internal.di.Context_Provider;
import ir.dorravo.internal.network.NetworkCourier_Provider;
import ir.dorravo.internal.utils.common.AdvertisingInfoProvider_Provider;
import ir.dorravo.internal.utils.common.ApplicationInfoHelper_Provider;
import ir.dorravo.internal.utils.common.DeviceInfoHelper_Provider;
import ir.dorravo.internal.utils.common.di.Provider;

public final class CrashReporter_Provider implements Provider<CrashReporter> {

	public static final CrashReporter_Provider INSTANCE = new CrashReporter_Provider();
	private static CrashReporter instance;

	private CrashReporter_Provider() {
	}

	@Override
	public CrashReporter get() {
		if (instance == null) {
			// Java evaluates the arguments left to right, so this order is also the order in which
			// those providers first run and build their own objects.
			instance = new CrashReporter(Context_Provider.INSTANCE.get(), NetworkCourier_Provider.INSTANCE.get(), ApplicationInfoHelper_Provider.INSTANCE.get(), DeviceInfoHelper_Provider.INSTANCE.get(), AdvertisingInfoProvider_Provider.INSTANCE.get(), ReportDataProvider_Provider.INSTANCE.get(), ServerConfig_Provider.INSTANCE.get());
		}
		CrashReporter crashReporter = instance;
		// instance was just assigned if it was null, so this returns in every case and the throw
		// is not reached.
		if (crashReporter != null) {
			return crashReporter;
		}
		Intrinsics.throwUninitializedPropertyAccessException("instance");
		throw null;
	}
}
