package com.android.com.digi.connector.android.preferences;

import android.content.Context;

import com.android.com.digi.connector.core.preferences.IConnectorPreferences;
import com.android.com.digi.connector.preferences.PreferencesManager;

/**
 * Adds the Android context and raw string access by parameter name to the core connector
 * preferences. AndroidRCIManager reads its own settings through readParameter.
 */
public interface IAndroidConnectorPreferences extends IConnectorPreferences, PreferencesManager {
	
	/**
	 * Returns the application context.
	 * 
	 * @return The application context.
	 * 
	 * @see Context
	 */
	public Context getContext();
	
	/**
	 * Returns the value of the parameter matching the given name.
	 * 
	 * @param parameter Name of the parameter to read value.
	 * 
	 * @return Value of the parameter matching the given name.
	 */
	public String readParameter(String parameter);
	
	/**
	 * Writes the given value to the parameter matching the given name.
	 * 
	 * @param parameter Name of the parameter to write.
	 * @param value The value to write.
	 */
	public void writeParameter(String parameter, String value);
}
