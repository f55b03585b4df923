package com.android.com.digi.connector.core.facilities.messaging;

/**
 * Interface for the device request feature.
 *
 * <p>Implementations handle the device request data received for a given
 * target. Monitoring multiple targets by the same listener is possible since
 * the <code>handleDeviceRequest</code> methods provide the target's name.
 * </p>
 */
public interface IDeviceRequestListener {

	/**
	 * Method called when user data is received for a given target.
	 * @param target The target to handle the received message.
	 * @param data The received device request data.
	 */
	String handleDeviceRequest(String target, byte[] data);

    /**
     * Method called when user data is received for a given target.
     * @param target The name of the target to handle the received message.
     * @param message The received device request message.
     */
    String handleDeviceRequest(String target, String message);
}
