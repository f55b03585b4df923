package com.android.com.digi.connector.android;

import com.android.com.digi.connector.core.log.ConnectorLogger;
import com.android.com.digi.connector.log.DefaultConnectorLogger;
import com.android.com.digi.connector.preferences.PreferencesManager;

/**
 * The connector's logger on Android, filtered and written as the log_* settings say.
 */
public class DefaultAndroidConnectorLogger extends DefaultConnectorLogger {

	public DefaultAndroidConnectorLogger(PreferencesManager preferencesManager) {
		super(preferencesManager);
	}

	/**
	 * Returns the logger that was built last.
	 */
	public static DefaultAndroidConnectorLogger getInstance() {
		return (DefaultAndroidConnectorLogger)ConnectorLogger.getInstance();
	}
}
