package com.android.com.digi.connector;

import com.android.com.digi.connector.core.log.ConnectorLogger;
import com.android.com.digi.connector.core.preferences.IConnectorPreferences;

/**
 * What a platform gives the connector's parts: its logger and its settings.
 */
public interface IPlatformCustomization {

	ConnectorLogger getConnectorLogger();

	IConnectorPreferences getConnectorPreferences();
}
