/*
 * Forwards reboot, canReboot and isSimulator to the wrapped platform implementation, adding only a
 * log line through the connector's logger before a reboot.
 */
package com.android.com.digi.connector.core.system;

import com.android.com.digi.connector.core.AbstractCloudConnector;
import com.android.com.digi.connector.core.log.Logger;

/**
 * Gives the connector the system operations of its platform implementation.
 */
public class ConnectorSystemManager implements ISystemImplementation {

	private ISystemImplementation systemImpl;
	private AbstractCloudConnector connector;

	public ConnectorSystemManager(ISystemImplementation systemImpl, AbstractCloudConnector connector) {
		this.systemImpl = systemImpl;
		this.connector = connector;
	}

	@Override
	public void reboot() {
		// The line is logged first so that it is written before the platform is asked to reboot.
		Logger.logSystemInfo(connector.getLogger(), "Rebooting the device.");
		systemImpl.reboot();
	}

	@Override
	public boolean canReboot() {
		return systemImpl.canReboot();
	}

	@Override
	public boolean isSimulator() {
		return systemImpl.isSimulator();
	}
}
