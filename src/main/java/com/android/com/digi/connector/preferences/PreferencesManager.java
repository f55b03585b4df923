/*
 * Declares reading and writing settings by name as strings, and exposes the Android default
 * storage directory as a constant.
 */
package com.android.com.digi.connector.preferences;

import com.android.com.digi.connector.android.preferences.DefaultAndroidConnectorPreferences;

/**
 * A store of named settings.
 */
public interface PreferencesManager {

	String DEFAULT_STORAGE_DIR = DefaultAndroidConnectorPreferences.DEFAULT_STORAGE_DIR;

	String readParameter(String parameter);

	void writeParameter(String parameter, String value);
}
