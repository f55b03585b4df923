package com.android.com.digi.connector.core.preferences;

import com.android.com.digi.connector.core.system.Location;

/**
 * Contract for the store that holds the Connector settings. ConnectorPreferencesManager wraps an
 * implementation and is the only place in these files where the documented ranges are enforced.
 * The manager clamps keep-alive and server keep-alive to 5..7200, reconnect time to 1..32767 and
 * wait times to 2..64. It also maps null description, location, contact and vendor ID to empty
 * values. So an implementation may hand back out-of-range numbers, but it must accept its own
 * setter being called from inside the manager's matching getter. The manager writes the clamped
 * value back that way: a stored keep-alive of 3 is returned as 5, and setKeepAliveTime(5) is
 * called before the getter returns. Vendor ID is set as a String but read as a byte array. Device
 * type and firmware version are read-only here. There is no getter for the storage directory or
 * the logging keys listed in PreferencesConstants.
 */
public interface IConnectorPreferences
{

	/**
	 * Returns the URL of Device Cloud. Use {@link PreferencesConstants#URL_US} if the account
	 * and the device are located in the US.
	 * 
	 * @return Device Cloud URL.
	 */
	public abstract String getURLString();

	/**
	 * Sets the URL of Device Cloud. When targeting Device Cloud for US, use
	 * {@link PreferencesConstants#URL_US}.
	 * 
	 * @param url The URL of Device Cloud.
	 */
	public abstract void setURLString(String url);

	/**
	 * Returns the interval of time (in seconds) to check if the connection with Remote Manager is
	 * lost.
	 * <p>
	 * After the keep-alive time has elapsed and there were no received messages from Remote
	 * Manager, a receive message will be sent to check if the connection is lost. If no response is
	 * received before the response timeout expires, the connection is disconnected.
	 * <p>
	 * The minimum keep-alive time value is 5 seconds and the maximum 7200 seconds (2 hours).
	 * 
	 * @return Interval of time in seconds (between 5 and 7200) to check if the connection with
	 *         Remote Manager is lost.
	 */
	public abstract int getKeepAliveTime();

	/**
	 * Sets the interval of time (in seconds) to check if the connection with Remote Manager is
	 * lost.
	 * <p>
	 * After the keep-alive time has elapsed and after there have been no received messages from
	 * Remote Manager, a receive message will be sent to check if the connection is lost or not. If
	 * no response was received before the response timeout expires, the connection will be
	 * disconnected.
	 * <p>
	 * The minimum keep-alive time value is 5 seconds and the maximum 7200 seconds (2 hours).
	 * 
	 * @param time Keep-alive time in seconds (between 5 and 7200, both included) to set.
	 */
	public abstract void setKeepAliveTime(int time);

	/**
	 * Gets the time to respond to a ping or a TCP keep-alive when requested.
	 * <p>
	 * Response timeout represents the interval of time (in seconds) Remote Manager is waiting for a
	 * response of ping or TCP keep-alive messages.
	 * <p>
	 * If no response to these messages are received before the response timeout expires, the
	 * connection will be disconnected.
	 * <p>
	 * The minimum response timeout value is 5 seconds and the maximum 7200 seconds (2 hours).
	 * 
	 * @return Time (in seconds) to respond to a ping or a TCP keep-alive when requested.
	 */
	public abstract int getServerKeepAliveTime();

	/**
	 * Sets the time to respond to a ping or a TCP keep-alive when requested.
	 * <p>
	 * Response timeout represents the interval of time (in seconds) Remote Manager is waiting for a
	 * response of ping or TCP keep-alive messages.
	 * <p>
	 * If no response to these messages is received before the response timeout expires, the
	 * connection will be disconnected.
	 * <p>
	 * The minimum response timeout value is 5 seconds and the maximum 7200 seconds (2 hours).
	 * 
	 * @param time Time in seconds (between 5 and 7200, both included).
	 */
	public abstract void setServerKeepAliveTime(int time);

	/**
	 * Returns whether the reconnect setting is enabled or not. When the reconnect is enabled, it is
	 * supposed that the Connector will try to automatically reconnect to Remote Manager when
	 * connection goes down.
	 * 
	 * @return {@code true} if the reconnect setting is enabled, {@code false} otherwise.
	 */
	public abstract boolean isReconnectEnabled();

	/**
	 * Sets whether the reconnect setting is enabled or not. When the reconnect is enabled, it is
	 * supposed that the Connector will try to automatically reconnect to Remote Manager when
	 * connection goes down.
	 * 
	 * @param enabled {@code true} for enabling reconnect, {@code false} otherwise.
	 */
	public abstract void setReconnectEnabled(boolean enabled);

	/**
	 * Returns the time (in seconds) to wait before the device attempts to reestablish its
	 * connection to Remote Manager.
	 * <p>
	 * When the device loses its connection to Remote Manager, connecting attempts may be immediate,
	 * but more reconnecting attempts use a wait time (plus a random variance to reduce flooding if
	 * there are multiple devices rebooted by a power loss).
	 * <p>
	 * If the reconnection attempts exceed the number of wait times the sequence is repeated until
	 * it is possible to connect with Remote Manager.
	 * <p>
	 * The minimum reconnect time value is 1 second and the maximum 32767 seconds.
	 * 
	 * @return Time, in seconds, to wait before the device attempts to reestablish its connection
	 *         to Remote Manager.
	 */
	public abstract int getReconnectTime();

	/**
	 * Sets the time (in seconds) to wait before the device attempts to reestablish its connection
	 * to Remote Manager.
	 * <p>
	 * When the device loses its connection to Remote Manager, connecting attempts may be immediate,
	 * but more reconnecting attempts use a wait time (plus a random variance to reduce flooding if
	 * there are multiple devices rebooted by a power loss).
	 * <p>
	 * If the reconnection attempts exceed the number of wait times the sequence is repeated until
	 * it is possible to connect with Remote Manager.
	 * <p>
	 * The minimum reconnect time value is 1 second and the maximum 32767 seconds.
	 * 
	 * @param time Time (in seconds, between 1 and 32767) to wait before attempting to reconnect.
	 */
	public abstract void setReconnectTime(int time);

	/**
	 * Returns whether the communication with Remote Manager is secured (SSL).
	 * 
	 * @return {@code true} if the communication with Remote Manager is secured, {@code false}
	 *         otherwise.
	 */
	public abstract boolean isSecureConnectionEnabled();

	/**
	 * Sets whether the communication is secured with Remote Manager by using SSL.
	 * 
	 * @param value <code>true</code> to set secure communication, <code>false</code> otherwise.
	 */
	public abstract void setSecureConnectionEnabled(boolean value);

	/**
	 * Returns the authorization type for the device to communicate with Remote Manager.
	 * <p>
	 * Expected values are {@link PreferencesConstants#AUTHORIZATION_TYPE_NONE} or
	 * {@link PreferencesConstants#AUTHORIZATION_TYPE_BASIC}.
	 * 
	 * @return The authentication type for the device.
	 */
	public abstract String getAuthorizationType();

	/**
	 * Sets the authorization type that the device must use when authenticating with Remote Manager.
	 * 
	 * @param authorizationType Authorization type to set. Valid values:
	 *        {@link PreferencesConstants#AUTHORIZATION_TYPE_NONE} if no authorization type is
	 *        configured or {@link PreferencesConstants#AUTHORIZATION_TYPE_BASIC} if basic
	 *        authorization is chosen.
	 */
	public abstract void setAuthorizationType(String authorizationType);

	/**
	 * Returns the number of wait times.
	 * <p>
	 * The number of wait times is used when reconnecting a device to Remote Manager. They are the
	 * number of attempts a device makes to connect to Remote Manager.
	 * <p>
	 * If the reconnect attempts exceed the number of wait times, the wait times sequence is
	 * reused until it is possible to connect with Remote Manager.
	 * <p>
	 * The minimum number of wait times is 2 and the maximum is 64.
	 * 
	 * @return The number of wait times for the device to reconnect to Remote Manager.
	 */
	public abstract int getWaitTimes();

	/**
	 * Sets the number of wait times.
	 * <p>
	 * The number of wait times is used when reconnecting a device to Remote Manager. They are the
	 * number of attempts a device makes to connect to Remote Manager.
	 * <p>
	 * If the reconnect attempts exceed the number of wait times, the wait times sequence is
	 * reused until it is possible to connect with Remote Manager.
	 * <p>
	 * The minimum number of wait times is 2 and the maximum is 64.
	 * 
	 * @param waitTimes Number of wait times for the device to reconnect to Remote Manager.
	 */
	public abstract void setWaitTimes(int waitTimes);

	/**
	 * Returns whether the data compression is enabled or not.
	 * 
	 * @return {@code true} if the data compression is enabled, {@code false} otherwise.
	 */
	public abstract boolean isCompressionEnabled();

	/**
	 * Sets whether the data compression is enabled or not.
	 * 
	 * @param enabled {@code true} for enabling data compression, {@code false} otherwise.
	 */
	public abstract void setCompressionEnabled(boolean enabled);

	/**
	 * Returns the authorization password.
	 * 
	 * @return The authorization password.
	 */
	public abstract String getAuthorizationPassword();

	/**
	 * Sets the password to be used for Remote Manager authorization.
	 * 
	 * @param password The password value to be set.
	 */
	public abstract void setAuthorizationPassword(String password);

	/**
	 * Returns the unique ID of this device. The device ID provides a way to interact with a device
	 * using Remote Manager.
	 * 
	 * @return The Device ID for this device.
	 */
	public abstract String getDeviceID();

	/**
	 * Sets the unique ID of this device. The device ID provides a way to interact with a device
	 * using Remote Manager.
	 * 
	 * @param deviceID Device ID for this device.
	 */
	public abstract void setDeviceID(String deviceID);

	/**
	 * Returns the device type. It should be less than 255 characters.
	 * <p>
	 * The device type an optional identification string for the device. It is exposed in diagnostic
	 * information provided by Remote Manager. Usually has some relationship to the device's name.
	 * 
	 * @return Device type.
	 */
	public String getDeviceType();

	/**
	 * Returns the vendor ID of this device. The vendor ID combined with the device ID uniquely
	 * identifies the device to Remote Manager.
	 * <p>
	 * The vendor ID is a number, represented in big endian format, and its value is within 1 and
	 * 16777215. A vendor ID of 0 is permitted for testing.
	 * 
	 * @return The vendor ID of the device.
	 */
	public byte[] getVendorID();

	/**
	 * Returns the firmware version of this device, in the format of {@code major.minor.revision}.
	 * In addition to that, a build version may be added indicating the internal build.
	 * 
	 * @return The firmware version of this device.
	 */
	public String getFirmwareVersion();

	/**
	 * Returns the configured description for this device.
	 * 
	 * @return Device's description.
	 */
	public String getDescription();

	/**
	 * Sets a description for this device.
	 * 
	 * @param description The description for this device.
	 */
	public void setDescription(String description);

	/**
	 * Returns the configured location for the device.
	 * 
	 * @return The location for this device.
	 */
	public String getLocation();

	/**
	 * Sets a location for the device.
	 * 
	 * @param location The location for this device.
	 */
	public void setLocation(String location);

	/**
	 * Returns the configured contact person for this device.
	 * 
	 * @return Device's contact person.
	 */
	public String getContact();

	/**
	 * Sets the contact information for this particular device.
	 * 
	 * @param contact The contact person for this device.
	 */
	public void setContact(String contact);

	/**
	 * Sets the vendor ID for this device. The vendor ID combined with the device ID uniquely
	 * identifies the device to Remote Manager.
	 * <p>
	 * The vendor ID must be between 1 and 16777215. A vendor ID of 0 is permitted for testing.
	 * 
	 * @param vendorID Vendor ID for this device to be used in Remote Manager authorization.
	 */
	public void setVendorID(String vendorID);

	/**
	 * Returns whether the Data service is enabled or not.
	 * 
	 * @return {@code true} if it is enabled, {@code false} otherwise.
	 */
	public abstract boolean isDataServiceEnabled();

	/**
	 * Returns whether the Remote Configuration service is enabled or not.
	 * 
	 * @return {@code true} if it is enabled, {@code false} otherwise.
	 */
	public abstract boolean isRCIEnabled();

	/**
	 * Returns whether the Device File System service is enabled or not.
	 * 
	 * @return {@code true} if it is enabled, {@code false} otherwise.
	 */
	public abstract boolean isFileSystemEnabled();

	/**
	 * Returns the configured root dir for the File System service if it is enabled.
	 * 
	 * @return Configured root dir.
	 */
	public abstract String getFileSystemRootDir();

	/**
	 * Returns whether the static/configured location will be used for as the one being reported to
	 * the Device Cloud.
	 * 
	 * @return {@code true} if the static location is used, {@code false} otherwise.
	 * 
	 * @see #getStaticLocation()
	 */
	public abstract boolean useStaticLocation();

	/**
	 * Returns a {@link Location} object with the configured static location for the device.
	 * 
	 * @return The configured static location.
	 * 
	 * @see #useStaticLocation()
	 */
	public abstract Location getStaticLocation();

	/**
	 * Sets whether a static/configured location will be used for the device or not.
	 * 
	 * @param useStaticLocation {@code true} for setting that the configured static location should
	 *        be used, {@code false} otherwise.
	 * 
	 * @see #setStaticLocation(Location)
	 */
	public abstract void setUseStaticLocation(boolean useStaticLocation);

	/**
	 * Sets the static location for the device.
	 * 
	 * @param location The static location for the device.
	 * 
	 * @see #setUseStaticLocation(boolean)
	 */
	public abstract void setStaticLocation(Location location);
}
