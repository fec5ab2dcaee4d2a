/*
 * Decides whether the app runs on an emulator by combining two checks: matching android.os.Build
 * properties against known emulator values, and probing for files that emulator images carry.
 * detectEmulator runs the file probe only when the build check finds nothing. Nothing is cached,
 * so each call rereads the Build fields and repeats every file lookup.
 */
package ir.dorravo.internal.utils;

import android.os.Build;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.util.Locale;

import p6.h_2;

public final class EmulatorDetector {

	public static final EmulatorDetector INSTANCE = new EmulatorDetector();

	private EmulatorDetector() {
	}

	private final boolean checkEmulatorBuildOptions() {
		String str = Build.FINGERPRINT;
		Intrinsics.checkNotNullExpressionValue(str, "FINGERPRINT");
		// official Google emulator images
		if (str.startsWith("google/sdk_gphone_")) {
			// All of these rules (suffix, manufacturer, product, brand and model) must hold
			// together; if any one fails, checking goes on to the rules below rather than
			// returning false.
			if (str.endsWith(":user/release-keys") && Intrinsics.areEqual(Build.MANUFACTURER, "Google")) {
				String PRODUCT = Build.PRODUCT;
				Intrinsics.checkNotNullExpressionValue(PRODUCT, "PRODUCT");
				if (PRODUCT.startsWith("sdk_gphone_") && Intrinsics.areEqual(Build.BRAND, "google")) {
					String MODEL = Build.MODEL;
					Intrinsics.checkNotNullExpressionValue(MODEL, "MODEL");
					if (MODEL.startsWith("sdk_gphone_")) {
						return true;
					}
				}
			}
		}
		// A fingerprint starting with generic or unknown matches at once, before any model or
		// board rule runs.
		if (str.startsWith("generic") || str.startsWith("unknown")) {
			return true;
		}
		String MODEL2 = Build.MODEL;
		Intrinsics.checkNotNullExpressionValue(MODEL2, "MODEL");
		// The guards from here to the HOST test are written negated: when one of them fails, its
		// block is skipped and control reaches the closing return true, so each acts as a positive
		// emulator match.
		if (!h_2.y0(MODEL2, "google_sdk") && !h_2.y0(MODEL2, "Emulator") && !h_2.y0(MODEL2, "Android SDK built for x86")) {
			String BOARD = Build.BOARD;
			// A board of QC_Reference_Phone leads to return true unless h_2.z0 holds for Xiaomi
			// and the manufacturer; e.g. that board with h_2.z0 false makes this condition false.
			if (!Intrinsics.areEqual("QC_Reference_Phone", BOARD) || h_2.z0("Xiaomi", Build.MANUFACTURER)) {
				String str2 = Build.MANUFACTURER;
				Intrinsics.checkNotNullExpressionValue(str2, "MANUFACTURER");
				if (!h_2.y0(str2, "Genymotion")) {
					// A build host of exactly Build2 also skips the block and ends at the final
					// return true.
					if (!Intrinsics.areEqual(Build.HOST, "Build2")) {
						String str3 = Build.BRAND;
						Intrinsics.checkNotNullExpressionValue(str3, "BRAND");
						// Brand and device must both start with generic; either one alone does not
						// match.
						if (str3.startsWith("generic")) {
							String DEVICE = Build.DEVICE;
							Intrinsics.checkNotNullExpressionValue(DEVICE, "DEVICE");
							if (DEVICE.startsWith("generic")) {
								return true;
							}
						}
						String str4 = Build.PRODUCT;
						if (Intrinsics.areEqual(str4, "google_sdk")) {
							return true;
						}
						if (str.startsWith("generic")) {
							return true;
						}
						// Model, board, bootloader, hardware and product are lowercased with the
						// default locale before each h_2.y0 check against an all-lowercase
						// literal.
						Locale locale = Locale.getDefault();
						Intrinsics.checkNotNullExpressionValue(locale, "getDefault()");
						String lowerCase = MODEL2.toLowerCase(locale);
						Intrinsics.checkNotNullExpressionValue(lowerCase, "(this as java.lang.String).toLowerCase(locale)");
						if (h_2.y0(lowerCase, "droid4x")) {
							return true;
						}
						String str5 = Build.HARDWARE;
						// Hardware and product are compared here with exact, case-sensitive
						// equals, unlike the lowercased checks around them.
						if (str5.equals("goldfish")) {
							return true;
						}
						if (str5.equals("vbox86")) {
							return true;
						}
						if (str4.equals("sdk")) {
							return true;
						}
						if (str4.equals("google_sdk")) {
							return true;
						}
						if (str4.equals("sdk_x86")) {
							return true;
						}
						if (str4.equals("vbox86p")) {
							return true;
						}
						Intrinsics.checkNotNullExpressionValue(BOARD, "BOARD");
						Locale locale2 = Locale.getDefault();
						Intrinsics.checkNotNullExpressionValue(locale2, "getDefault()");
						String lowerCase2 = BOARD.toLowerCase(locale2);
						Intrinsics.checkNotNullExpressionValue(lowerCase2, "(this as java.lang.String).toLowerCase(locale)");
						if (h_2.y0(lowerCase2, "nox")) {
							return true;
						}
						String BOOTLOADER = Build.BOOTLOADER;
						Intrinsics.checkNotNullExpressionValue(BOOTLOADER, "BOOTLOADER");
						Locale locale3 = Locale.getDefault();
						Intrinsics.checkNotNullExpressionValue(locale3, "getDefault()");
						String lowerCase3 = BOOTLOADER.toLowerCase(locale3);
						Intrinsics.checkNotNullExpressionValue(lowerCase3, "(this as java.lang.String).toLowerCase(locale)");
						if (h_2.y0(lowerCase3, "nox")) {
							return true;
						}
						Locale locale4 = Locale.getDefault();
						Intrinsics.checkNotNullExpressionValue(locale4, "getDefault()");
						String lowerCase4 = str5.toLowerCase(locale4);
						Intrinsics.checkNotNullExpressionValue(lowerCase4, "(this as java.lang.String).toLowerCase(locale)");
						if (h_2.y0(lowerCase4, "nox")) {
							return true;
						}
						Locale locale5 = Locale.getDefault();
						Intrinsics.checkNotNullExpressionValue(locale5, "getDefault()");
						String lowerCase5 = str4.toLowerCase(locale5);
						Intrinsics.checkNotNullExpressionValue(lowerCase5, "(this as java.lang.String).toLowerCase(locale)");
						if (h_2.y0(lowerCase5, "nox")) {
							return true;
						}
						// Reached only when no rule in the nested chain matched.
						return false;
					}
				}
			}
		}
		// Reached when any negated guard above was not satisfied, so each of those cases counts as
		// an emulator.
		return true;
	}

	private final boolean checkEmulatorFiles() {
		// Paths without a leading slash are relative, so File resolves them against the process's
		// working directory.
		for (String str : new String[]{"/dev/socket/genyd", "/dev/socket/baseband_genyd", "/dev/socket/qemud", "/dev/qemu_pipe", "ueventd.android_x86.rc", "x86.prop", "ueventd.ttVM_x86.rc", "init.ttVM_x86.rc", "fstab.ttVM_x86", "fstab.vbox86", "init.vbox86.rc", "ueventd.vbox86.rc", "fstab.andy", "ueventd.andy.rc", "fstab.nox", "init.nox.rc", "ueventd.nox.rc", "/system/app/IME/IME.apk", "/system/app/AmazeFileManager/AmazeFileManager.apk", "/system/app/Launcher/launcher_3.6.1_en_signed.apk", "/system/app/Launcher/lib/x86/libmaa.so"}) {
			try {
				// An exception for one path, such as a SecurityException from exists(), is
				// swallowed, and the loop moves on to the next path.
				if (new File(str).exists()) {
					return true;
				}
			}
			catch (Exception unused) {
			}
		}
		// false only after every listed path was either absent or failed to check.
		return false;
	}

	public final boolean detectEmulator() {
		if (checkEmulatorBuildOptions() || checkEmulatorFiles()) {
			return true;
		}
		return false;
	}
}
