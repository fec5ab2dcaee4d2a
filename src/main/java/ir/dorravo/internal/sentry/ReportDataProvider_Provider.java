/*
 * Lazily creates one ReportDataProvider from the shared context and device info helper on the
 * first get() and returns that same object afterwards; CrashReporter_Provider obtains its report
 * data through this provider.
 */
package ir.dorravo.internal.sentry;

import kotlin.jvm.internal.Intrinsics;

import ir.dorravo.internal.di.Context_Provider;
import ir.dorravo.internal.utils.common.DeviceInfoHelper_Provider;
import ir.dorravo.internal.utils.common.di.Provider;

public final class ReportDataProvider_Provider implements Provider<ReportDataProvider> {

	public static final ReportDataProvider_Provider INSTANCE = new ReportDataProvider_Provider();
	private static ReportDataProvider instance;

	private ReportDataProvider_Provider() {
	}

	@Override
	public ReportDataProvider get() {
		if (instance == null) {
			instance = new ReportDataProvider(Context_Provider.INSTANCE.get(), DeviceInfoHelper_Provider.INSTANCE.get());
		}
		ReportDataProvider reportDataProvider = instance;
		// instance was assigned just above whenever it was null, so the throw below is not
		// reached.
		if (reportDataProvider != null) {
			return reportDataProvider;
		}
		Intrinsics.throwUninitializedPropertyAccessException("instance");
		throw null;
	}
}
