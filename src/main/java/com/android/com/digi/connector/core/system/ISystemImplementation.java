package com.android.com.digi.connector.core.system;

/**
 * The platform's system operations.
 */
public interface ISystemImplementation {

	void reboot();

	boolean canReboot();

	boolean isSimulator();
}
