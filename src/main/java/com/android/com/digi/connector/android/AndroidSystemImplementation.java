/*
 * Carries out the connector's system operations through the Android context. Rebooting goes
 * through PowerManager, the reboot check tests the REBOOT permission, and the simulator test is
 * left to SystemUtils.
 */
package com.android.com.digi.connector.android;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.PowerManager;

import com.android.com.digi.connector.android.utils.SystemUtils;
import com.android.com.digi.connector.core.system.ISystemImplementation;

/**
 * The system operations of an Android device.
 */
public class AndroidSystemImplementation implements ISystemImplementation {

	private final Context context;

	public AndroidSystemImplementation(Context context) {
		this.context = context;
	}

	/**
	 * Does not call canReboot first; without the REBOOT permission PowerManager.reboot throws
	 * SecurityException. The null argument gives no reboot reason.
	 */
	@Override
	public void reboot() {
		((PowerManager)context.getSystemService(Context.POWER_SERVICE)).reboot(null);
	}

	@Override
	public boolean canReboot() {
		// Checks both the calling process and this app, so it is true when either holds REBOOT.
		return context.checkCallingOrSelfPermission(Manifest.permission.REBOOT) == PackageManager.PERMISSION_GRANTED;
	}

	@Override
	public boolean isSimulator() {
		return SystemUtils.isSimulator();
	}
}
