/*
 * Gathers a device description for a parcel stamp. collectStampData fetches the component and
 * takes its device info provider, device info helper, device id helper and user configuration.
 * From these it builds one map of OS, language, hardware, advertising ids, root state and screen
 * details. IMEI, Android id and MAC address are passed to
 * userConfiguration.ifDeviceIdCollectionEnabled as callbacks rather than values, so each lookup
 * happens only if that method invokes its callback.
 */
package ir.dorravo.messaging.stamp;

import h6.Function0;

import ir.dorravo.UserConfiguration;
import ir.dorravo.di.MetrixComponent;
import ir.dorravo.internal.MetrixException;
import ir.dorravo.internal.MetrixInternals;
import ir.dorravo.internal.utils.common.AdvertisingInfo;
import ir.dorravo.internal.utils.common.DeviceInfoHelper;
import ir.dorravo.utils.DeviceIdHelper;
import ir.dorravo.utils.DeviceInfoProvider;

import java.util.Map;

import y5.Pair;

import z5.MapFactory;

public final class DeviceInfoStamp extends OneTimeComputedStamp {
    public static final DeviceInfoStamp INSTANCE = new DeviceInfoStamp();
    private static final String ANDROID = "android";
    private static final ParcelStampType type;
    private static MetrixComponent metrix;

    public Map<String, Object> collectStampData() {
        MetrixComponent component = MetrixInternals.INSTANCE.getComponent(MetrixComponent.class);
        // Without a component none of the helpers exist, so the stamp throws MetrixException.
        if (component == null) {
            throw new MetrixException("Error trying to retrieve Metrix instance in stamp data provider");
        } else {
            metrix = component;
            final DeviceInfoProvider deviceInfoProvider = metrix.deviceInfoProvider();
            final DeviceInfoHelper deviceInfoHelper = metrix.deviceInfoHelper();
            final DeviceIdHelper deviceIdHelper = metrix.deviceIdHelper();
            final UserConfiguration userConfiguration = metrix.userConfiguration();
            // getGoogleAdvertisingInfo is called twice, once for the id and once for the limit
            // flag. Either result may be null, and then its entry is written as null rather than
            // left out.
            AdvertisingInfo adIdInfo = deviceIdHelper.getGoogleAdvertisingInfo();
            AdvertisingInfo limitAdInfo = deviceIdHelper.getGoogleAdvertisingInfo();
            // Each pair becomes one entry, with os fixed to android. The OAID info is fetched once
            // for each of its two fields. The screen info is turned into a nested map through
            // toMap.
            Map deviceInfoStampData = MapFactory.mapOf(new Pair("os", "android"), new Pair("osVersionName", deviceInfoHelper.getOSVersion()), new Pair("osVersion", deviceInfoHelper.getOSVersionCode()), new Pair("deviceLang", deviceInfoProvider.getDeviceLanguage()), new Pair("imei", userConfiguration.ifDeviceIdCollectionEnabled((Function0) (new Function0() {
                // The imei entry holds whatever ifDeviceIdCollectionEnabled returns, which comes
                // from this call only if that method runs it.
                public final Object invoke() {
                    return deviceInfoProvider.getIMEI();
                }
            }))), new Pair("androidId", userConfiguration.ifDeviceIdCollectionEnabled((Function0) (new Function0() {
                public final Object invoke() {
                    return deviceIdHelper.getAndroidId();
                }
            }))), new Pair("androidAdId", adIdInfo == null ? null : adIdInfo.getAdvertisingId()), new Pair("limitAdEnabled", limitAdInfo == null ? null : limitAdInfo.isLimitAdTrackingEnabled()), new Pair("oaid", deviceIdHelper.getOaidInfo().getOaid()), new Pair("limitedOaid", deviceIdHelper.getOaidInfo().isLimitedOaidTracking()), new Pair("facebookAttributionId", deviceIdHelper.getFacebookAttributionId()), new Pair("amazonAdvertisingId", deviceIdHelper.getAmazonFireAdvertisingId()), new Pair("amazonLimit", deviceIdHelper.getAmazonFireLimitAdTracking()), new Pair("model", deviceInfoHelper.getDeviceModel()), new Pair("brand", deviceInfoHelper.getDeviceBrand()), new Pair("manufacturer", deviceInfoHelper.getDeviceManufacturer()), new Pair("board", deviceInfoProvider.getDeviceBoard()), new Pair("product", deviceInfoProvider.getDeviceProduct()), new Pair("designName", deviceInfoProvider.getDeviceDesignName()), new Pair("displayName", deviceInfoProvider.getDeviceDisplayName()), new Pair("bootloaderVersion", deviceInfoProvider.getDeviceBootloaderVersion()), new Pair("cpuAbi", deviceInfoHelper.getCpuAbiFromSupportedAbis()), new Pair("macAddress", userConfiguration.ifDeviceIdCollectionEnabled((Function0) (new Function0() {
                // Same pattern for macAddress: the address is read only if
                // ifDeviceIdCollectionEnabled invokes this callback.
                public final Object invoke() {
                    return deviceInfoProvider.getMacAddress();
                }
            }))), new Pair("rooted", deviceInfoHelper.isRooted()), new Pair("screen", deviceInfoProvider.getScreenInfo().toMap()));
            return deviceInfoStampData;
        }
    }

    private DeviceInfoStamp() {
    }

    public ParcelStampType getType() {
        return type;
    }

    static {
        type = ParcelStampType.DEVICE_INFO_STAMP;
    }
}
