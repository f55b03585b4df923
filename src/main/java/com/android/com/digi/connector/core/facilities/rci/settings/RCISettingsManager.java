package com.android.com.digi.connector.core.facilities.rci.settings;

import com.android.com.digi.connector.core.AbstractCloudConnector;
import com.android.com.digi.connector.core.facilities.rci.IRCIExtension;

/**
 * Reads and writes the settings of RCI requests through the RCI extension.
 */
public class RCISettingsManager {

	private final IRCIExtension rciExtension;

	public RCISettingsManager(IRCIExtension rciExtension) {
		this.rciExtension = rciExtension;
	}

	/**
	 * Returns the value of the setting, or {@code null} when nobody knows it.
	 */
	public String getSettingValue(String group, String setting, int index, String name, AbstractCloudConnector connector) {
		if (rciExtension == null)
			return null;
		return rciExtension.getSettingValue(group, setting, index, name);
	}

	/**
	 * Sets the setting: {@code null} when it is not found, "" on success, otherwise an error
	 * message.
	 */
	public String setSettingValue(String group, String setting, String value, int index, String name, AbstractCloudConnector connector) {
		if (rciExtension == null)
			return null;
		return rciExtension.setSettingValue(group, setting, value, index, name);
	}
}
