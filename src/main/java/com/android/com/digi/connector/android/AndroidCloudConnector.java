/*
 * Builds an AbstractCloudConnector out of Android parts. A public constructor wraps the context in
 * one Platform. The private constructor hands that object's preferences and logger to the
 * superclass, together with network, system, RCI, file system and firmware managers made from it.
 * Every part therefore shares one set of settings and one logger. The file system manager is
 * created only when the preferences enable it at construction; otherwise null is passed.
 */
package com.android.com.digi.connector.android;

import android.content.Context;

import com.android.com.digi.connector.android.firmware.AndroidFirmwareManager;
import com.android.com.digi.connector.android.firmware.IAndroidFirmwareImplementation;
import com.android.com.digi.connector.android.network.AndroidNetworkImplementation;
import com.android.com.digi.connector.android.preferences.DefaultAndroidConnectorPreferences;
import com.android.com.digi.connector.android.rci.AndroidInfoSettingsGroup;
import com.android.com.digi.connector.android.rci.AndroidRCIManager;
import com.android.com.digi.connector.android.rci.IAndroidRCIExtension;
import com.android.com.digi.connector.core.AbstractCloudConnector;
import com.android.com.digi.connector.core.log.ConnectorLogger;
import com.android.com.digi.connector.core.preferences.IConnectorPreferences;
import com.android.com.digi.connector.facilities.messaging.FileSystemManager;

/**
 * The connector that an Android application creates from its context and starts.
 */
public class AndroidCloudConnector extends AbstractCloudConnector {

	/**
	 * Returned by getConnectorVersion.
	 */
	public static final String CONNECTOR_VERSION = "1.0.0";

	public AndroidCloudConnector(Context context) {
		// No RCI extension and no firmware implementation; both reach their managers as null.
		this(context, null, null);
	}

	public AndroidCloudConnector(Context context, IAndroidRCIExtension rciExtension, IAndroidFirmwareImplementation firmwareImplementation) {
		this(new Platform(context), rciExtension, firmwareImplementation);
	}

	/**
	 * Takes the Platform as a parameter because the call to super must be the first statement, so
	 * no local variable can hold it. Passing it through lets every argument below use the same
	 * instance.
	 */
	private AndroidCloudConnector(Platform platform, IAndroidRCIExtension rciExtension, IAndroidFirmwareImplementation firmwareImplementation) {
		// isFileSystemEnabled is read only here, at construction.
		super(new AndroidNetworkImplementation(platform.context), new AndroidSystemImplementation(platform.context),
				platform.preferences, platform.logger, new AndroidRCIManager(platform, rciExtension),
				platform.preferences.isFileSystemEnabled() ? new FileSystemManager(platform) : null,
				new AndroidFirmwareManager(platform, firmwareImplementation));
	}

	@Override
	public String getConnectorVersion() {
		return CONNECTOR_VERSION;
	}

	/**
	 * The settings, logger and context that the Android parts of one connector share.
	 */
	private static class Platform implements IAndroidPlatformCustomization {

		private final Context context;
		private final DefaultAndroidConnectorPreferences preferences;
		private final DefaultAndroidConnectorLogger logger;

		Platform(Context context) {
			this.context = context;
			preferences = new DefaultAndroidConnectorPreferences(context);
			// The logger is built before anything logs.
			logger = new DefaultAndroidConnectorLogger(preferences);
			// The settings group keeps the context in a static field, so the connector built last
			// supplies the context used for the MAC address setting.
			AndroidInfoSettingsGroup.setContext(context);
		}

		public Context getContext() {
			return context;
		}

		public ConnectorLogger getConnectorLogger() {
			return logger;
		}

		public IConnectorPreferences getConnectorPreferences() {
			return preferences;
		}
	}
}
