/*
 * Gathers device facts for crash reports: free and total memory and a low-memory flag from the
 * system activity service, screen resolution from DeviceInfoHelper, and an emulator check. The
 * activity manager and one memory snapshot are each fetched lazily on first use and then cached,
 * so all memory getters share a single reading taken at first access rather than current values.
 * If building that snapshot throws, every memory getter returns null from then on.
 */
package ir.dorravo.internal.sentry;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Point;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;

import ir.dorravo.internal.utils.EmulatorDetector;
import ir.dorravo.internal.utils.common.DeviceInfoHelper;

public final class ReportDataProvider {

	private final Lazy activityManagerLazy;
	private final Context context;
	/**
	 * Holds the one snapshot; a null result from a failed read is cached as well, so the read is
	 * not retried.
	 */
	private final Lazy deviceMemoryInfoLazy;
	private final DeviceInfoHelper deviceInfoHelper;

	public ReportDataProvider(Context context, DeviceInfoHelper deviceInfoHelper) {
		Intrinsics.checkNotNullParameter(context, "context");
		Intrinsics.checkNotNullParameter(deviceInfoHelper, "deviceInfoHelper");
		this.context = context;
		this.deviceInfoHelper = deviceInfoHelper;
		// The service lookup can return null, which getDeviceMemoryInfo allows for by skipping the
		// query.
		this.activityManagerLazy = LazyKt.lazy(() -> (ActivityManager) this.context.getApplicationContext().getSystemService("activity"));
		this.deviceMemoryInfoLazy = LazyKt.lazy(() -> getDeviceMemoryInfo());
	}

	private final ActivityManager getActivityManager() {
		return (ActivityManager) this.activityManagerLazy.getValue();
	}

	private final MemoryInfo getDeviceMemoryInfo() {
		try {
			ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
			ActivityManager activityManager = getActivityManager();
			// With a null activity manager the query is skipped and the snapshot keeps the fresh
			// MemoryInfo's default values, giving total 0, available 0 and low memory false
			// instead of null.
			if (activityManager != null) {
				activityManager.getMemoryInfo(memoryInfo);
			}
			// Passes total, then available memory, then the low-memory flag into this package's
			// MemoryInfo model.
			return new MemoryInfo(memoryInfo.totalMem, memoryInfo.availMem, memoryInfo.lowMemory);
		} catch (Exception e) {
			// Any exception while reading turns into a null snapshot, which the three memory
			// getters pass on as null.
			return null;
		}
	}

	private final MemoryInfo getDeviceMemoryInfoModel() {
		return (MemoryInfo) this.deviceMemoryInfoLazy.getValue();
	}

	public final Long getDeviceFreeMemory() {
		MemoryInfo deviceMemoryInfoModel = getDeviceMemoryInfoModel();
		if (deviceMemoryInfoModel == null) {
			return null;
		}
		return deviceMemoryInfoModel.getFree();
	}

	public final Long getDeviceTotalMemory() {
		MemoryInfo deviceMemoryInfoModel = getDeviceMemoryInfoModel();
		if (deviceMemoryInfoModel == null) {
			return null;
		}
		return deviceMemoryInfoModel.getTotal();
	}

	public final String getScreenResolution() {
		Point screenSize = this.deviceInfoHelper.getScreenSize();
		// Joins x and y with an asterisk, e.g. x 1080 and y 2340 give "1080*2340".
		return screenSize.x + "*" + screenSize.y;
	}

	public final Boolean isDeviceLowOnMemory() {
		MemoryInfo deviceMemoryInfoModel = getDeviceMemoryInfoModel();
		if (deviceMemoryInfoModel == null) {
			return null;
		}
		return deviceMemoryInfoModel.getLowMemory();
	}

	public final boolean isEmulator() {
		// Not cached: each call reruns the whole emulator check, including its file probes.
		return EmulatorDetector.INSTANCE.detectEmulator();
	}
}
