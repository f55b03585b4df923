package com.android.com.digi.connector.android.rci;

import java.io.InputStream;

/**
 * Application hook for RCI. It supplies a custom descriptor stream and answers setting and ZigBee
 * requests that the built-in Android group does not serve. AndroidRCIManager reports a null from
 * getSettingValue as "".
 */
public interface IAndroidRCIExtension {
	
	/**
	 * Returns the value of a specific setting.
	 * 
	 * @param group Group in which the setting should be found.
	 * @param setting Name of the setting.
	 * @param instance Instance of the setting.
	 * @param value Value of the setting.
	 */
	public String getSettingValue(String group, String setting, int instance, String value);
	
	/**
	 * Sets a new value for a specific setting.
	 * 
	 * @param group Group in which the setting should be found.
	 * @param setting Name of the setting.
	 * @param instance Instance of the setting.
	 * @param value New value of the setting.
	 * @param oldValue Old value of the setting.
	 */
	public String setSettingValue(String group, String setting, String value, int instance, String oldValue);
	
	/**
	 * Handles ZigBee request.
	 * 
	 * @param data Data to send to the ZigBee device.
	 * 
	 */
	public String handleZigbeeRequest(String data);
	
	/**
	 * Returns the descriptor file input stream
	 * 
	 * @return The descriptor file input stream
	 * 
	 */
	public InputStream getDescriptorStream();
}
