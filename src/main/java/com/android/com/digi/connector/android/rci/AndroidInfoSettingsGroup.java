/*
 * Supplies the values of a fixed set of device settings, named by the SETTING_ constants, for an
 * RCI settings group. getSettingValue compares the name with each constant in turn and reads the
 * answer from Build, SystemUtils or NetworkUtils at the moment of the call, so nothing here is
 * cached. The MAC address needs the static context, which the Android connector's platform sets
 * when it is built. Until then that setting reads as an empty string.
 */
package com.android.com.digi.connector.android.rci;

import android.content.Context;
import android.os.Build;

import com.android.com.digi.connector.android.utils.NetworkUtils;
import com.android.com.digi.connector.android.utils.SystemUtils;
import com.android.com.digi.connector.core.network.MacAddress;

/**
 * The values of the built-in RCI group "__android_default__".
 */
public class AndroidInfoSettingsGroup {

	public static final String SETTING_MANUFACTURER = "manufacturer";
	public static final String SETTING_MODEL = "model";
	public static final String SETTING_HARDWARE = "hardware";
	public static final String SETTING_ANDROID_VERSION = "android_version";
	public static final String SETTING_API_LEVEL = "api_level";
	public static final String SETTING_NUM_CORES = "num_cores";
	public static final String SETTING_IP_ADDRESS = "ip_address";
	public static final String SETTING_MAC_ADDRESS = "mac_address";

	// The application context, given when the connector starts.
	private static Context context;

	/**
	 * Static, so it is shared by every connector in the process and the last call wins.
	 */
	public static void setContext(Context context) {
		AndroidInfoSettingsGroup.context = context;
	}

	/**
	 * Returns the value of the setting, or {@code null} for a setting this group doesn't have.
	 */
	public static String getSettingValue(String setting) {
		// Names match exactly and case-sensitively; a null setting matches none and gets null.
		if (SETTING_MANUFACTURER.equals(setting))
			return Build.MANUFACTURER;
		if (SETTING_MODEL.equals(setting))
			return Build.MODEL;
		if (SETTING_HARDWARE.equals(setting))
			return SystemUtils.getHardwareName();
		if (SETTING_ANDROID_VERSION.equals(setting))
			return Build.VERSION.RELEASE;
		// API level and core count are numbers turned into text, e.g. 8 cores give "8".
		if (SETTING_API_LEVEL.equals(setting))
			return String.valueOf(SystemUtils.getAPILevel());
		if (SETTING_NUM_CORES.equals(setting))
			return String.valueOf(SystemUtils.getNumCores());
		if (SETTING_IP_ADDRESS.equals(setting)) {
			String ip = NetworkUtils.getLocalIpAddress();
			// A missing address gives "" rather than null, so a null return from this method
			// always means an unknown setting.
			return ip == null ? "" : ip;
		}
		if (SETTING_MAC_ADDRESS.equals(setting)) {
			// Without a context the lookup is skipped; having no context or no MAC both give "".
			MacAddress mac = context == null ? null : NetworkUtils.getPrimaryMac(context);
			return mac == null ? "" : mac.getMac();
		}
		return null;
	}
}
