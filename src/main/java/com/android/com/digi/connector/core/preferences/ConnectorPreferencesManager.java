package com.android.com.digi.connector.core.preferences;

import com.android.com.digi.connector.core.AbstractCloudConnector;
import com.android.com.digi.connector.core.log.Logger;
import com.android.com.digi.connector.core.system.Location;
import com.android.com.digi.connector.core.utils.ByteUtils;

/**
 * This class is responsible for managing and checking the values configured via
 * {@link IConnectorPreferences} implementations.
 */
public class ConnectorPreferencesManager implements IConnectorPreferences
{

	// Variables.
	private IConnectorPreferences connectorPreferences;

	/**
	 * Used only for its logger when a value is corrected, and to refresh the compression strategy
	 * when compression is set.
	 */
	private AbstractCloudConnector connector;

	/**
	 * Holds both references for the manager's lifetime. Every call goes straight to
	 * connectorPreferences, so this class keeps no copy of any value.
	 */
	public ConnectorPreferencesManager(IConnectorPreferences connectorPreferences,
			AbstractCloudConnector connector)
	{
		this.connectorPreferences = connectorPreferences;
		this.connector = connector;
	}

	/**
	 * Never returns null: a null or empty URL gives a zero-length array. The bytes come from
	 * String.getBytes(), so the platform default charset applies.
	 */
	public byte[] getURL()
	{
		String url = getURLString();
		if (url != null && url.length() != 0)
			return url.getBytes();
		else
			return new byte[0];
	}

	public String getURLString()
	{
		return connectorPreferences.getURLString();
	}

	public void setURLString(String url)
	{
		connectorPreferences.setURLString(url);
	}

	/**
	 * Read-repair: an out-of-range stored value is logged, clamped and written back. Later reads
	 * then see an in-range value and log nothing. Example: a stored 9000 returns 7200 and stores
	 * 7200.
	 */
	public int getKeepAliveTime()
	{
		int kaTime = connectorPreferences.getKeepAliveTime();
		int nkaTime = normalizeKeepAliveValue(kaTime);
		// The write-back goes through setKeepAliveTime, which normalizes again. That second pass
		// is a no-op because nkaTime is already in range.
		if (kaTime != nkaTime)
			setKeepAliveTime(nkaTime);
		return nkaTime;
	}

	/**
	 * Clamps before storing, so out-of-range values never reach the store through this setter.
	 * Example: 2 is stored as 5, with an error logged.
	 */
	public void setKeepAliveTime(int time)
	{
		connectorPreferences.setKeepAliveTime(normalizeKeepAliveValue(time));
	}

	/**
	 * Shares the keep-alive range 5..7200 and uses the same read-repair as getKeepAliveTime.
	 */
	public int getServerKeepAliveTime()
	{
		int kaTime = connectorPreferences.getServerKeepAliveTime();
		int nkaTime = normalizeKeepAliveValue(kaTime);
		if (kaTime != nkaTime)
			setServerKeepAliveTime(nkaTime);
		return nkaTime;
	}

	public void setServerKeepAliveTime(int time)
	{
		connectorPreferences.setServerKeepAliveTime(normalizeKeepAliveValue(time));
	}

	public boolean isReconnectEnabled()
	{
		return connectorPreferences.isReconnectEnabled();
	}

	public void setReconnectEnabled(boolean enabled)
	{
		connectorPreferences.setReconnectEnabled(enabled);
	}

	/**
	 * Read-repair as for keep-alive, with range 1..32767. Example: a stored 0 returns 1 and stores
	 * 1.
	 */
	public int getReconnectTime()
	{
		int rTime = connectorPreferences.getReconnectTime();
		int nrTime = normalizeReconnectTimeValue(rTime);
		if (rTime != nrTime)
			setReconnectTime(nrTime);
		return nrTime;
	}

	/**
	 * Example: 40000 is stored as 32767.
	 */
	public void setReconnectTime(int time)
	{
		connectorPreferences.setReconnectTime(normalizeReconnectTimeValue(time));
	}

	public boolean isSecureConnectionEnabled()
	{
		return connectorPreferences.isSecureConnectionEnabled();
	}

	public void setSecureConnectionEnabled(boolean value)
	{
		connectorPreferences.setSecureConnectionEnabled(value);
	}

	public String getAuthorizationType()
	{
		return connectorPreferences.getAuthorizationType();
	}

	public void setAuthorizationType(String authorizationType)
	{
		connectorPreferences.setAuthorizationType(authorizationType);
	}

	/**
	 * Read-repair as for keep-alive, with range 2..64. Example: a stored 1 returns 2; a stored 100
	 * returns 64.
	 */
	public int getWaitTimes()
	{
		int wTimes = connectorPreferences.getWaitTimes();
		int nwTimes = normalizeWaitTimesValue(wTimes);
		if (wTimes != nwTimes)
			setWaitTimes(nwTimes);
		return nwTimes;
	}

	public void setWaitTimes(int waitTimes)
	{
		connectorPreferences.setWaitTimes(normalizeWaitTimesValue(waitTimes));
	}

	public boolean isCompressionEnabled()
	{
		return connectorPreferences.isCompressionEnabled();
	}

	public void setCompressionEnabled(boolean enabled)
	{
		connectorPreferences.setCompressionEnabled(enabled);
		// Runs after the value is stored, and on every call even when the value is unchanged.
		connector.updateDataCompressionStrategy();
	}

	public String getAuthorizationPassword()
	{
		return connectorPreferences.getAuthorizationPassword();
	}

	public void setAuthorizationPassword(String password)
	{
		connectorPreferences.setAuthorizationPassword(password);
	}

	public String getDeviceID()
	{
		return connectorPreferences.getDeviceID();
	}

	public void setDeviceID(String deviceID)
	{
		connectorPreferences.setDeviceID(deviceID);
	}

	public String getDeviceType()
	{
		return connectorPreferences.getDeviceType();
	}

	/**
	 * Never returns null. A non-null array from the store is returned as the same reference,
	 * without checks.
	 */
	public byte[] getVendorID()
	{
		byte[] vendorID = connectorPreferences.getVendorID();
		if (vendorID == null)
			vendorID = new byte[0];
		return vendorID;
	}

	/**
	 * Never returns null or blank. Unlike the numeric getters, a bad value is not written back, so
	 * it is logged again on every call.
	 */
	public String getFirmwareVersion()
	{
		String version = connectorPreferences.getFirmwareVersion();
		// Blank or whitespace-only values fall back to DEFAULT_FIRMWARE_VERSION before parsing.
		if (version == null || version.length() == 0 || version.trim().length() == 0)
		{
			Logger.logSystemError(connector.getLogger(), "Firmware version invalid value (" +
					version + "). Default value is going to be used: "
					+ PreferencesConstants.DEFAULT_FIRMWARE_VERSION + ".");
			version = PreferencesConstants.DEFAULT_FIRMWARE_VERSION;
		}

		// Check version.
		try
		{
			// Round-trips through ByteUtils, so the returned string is the one rebuilt from the
			// parsed bytes, not the raw stored text.
			byte[] vBytes = ByteUtils.versionToByteArray(version);
			version = ByteUtils.byteArrayToVersion(vBytes);
		} catch (NumberFormatException e)
		{
			Logger.logSystemError(connector.getLogger(), "Firmware version invalid value ("
					+ version + ") (" + e.getMessage() + "). Default value is going to be used: "
					+ PreferencesConstants.DEFAULT_FIRMWARE_VERSION + ".");
			version = PreferencesConstants.DEFAULT_FIRMWARE_VERSION;
		} catch (ArrayIndexOutOfBoundsException e)
		{
			Logger.logSystemError(connector.getLogger(), "Firmware version invalid value ("
					+ version + ") (" + e.getMessage() + "). Default value is going to be used: "
					+ PreferencesConstants.DEFAULT_FIRMWARE_VERSION + ".");
			version = PreferencesConstants.DEFAULT_FIRMWARE_VERSION;
		}

		return version;
	}

	/**
	 * Never returns null; a missing description reads as an empty string. The same rule holds for
	 * location and contact.
	 */
	public String getDescription()
	{
		String description = connectorPreferences.getDescription();
		if (description == null)
			description = "";
		return description;
	}

	public void setDescription(String description)
	{
		connectorPreferences.setDescription(description);
	}

	public String getLocation()
	{
		String location = connectorPreferences.getLocation();
		if (location == null)
			location = "";
		return location;
	}

	public void setLocation(String location)
	{
		connectorPreferences.setLocation(location);
	}

	public String getContact()
	{
		String contact = connectorPreferences.getContact();
		if (contact == null)
			contact = "";
		return contact;
	}

	public void setContact(String contact)
	{
		connectorPreferences.setContact(contact);
	}

	/**
	 * Takes a String while getVendorID returns bytes. The value is passed through unchecked.
	 */
	public void setVendorID(String vendorID)
	{
		connectorPreferences.setVendorID(vendorID);
	}

	/**
	 * Returns whether the Data service is enabled or not.
	 * 
	 * @return {@code true} if it is enabled, {@code false} otherwise.
	 */
	public boolean isDataServiceEnabled()
	{
		return connectorPreferences.isDataServiceEnabled();
	}

	/**
	 * Returns whether the Remote Configuration service is enabled or not.
	 * 
	 * @return {@code true} if it is enabled, {@code false} otherwise.
	 */
	public boolean isRCIEnabled()
	{
		return connectorPreferences.isRCIEnabled();
	}

	/**
	 * Returns whether the Device File System service is enabled or not.
	 * 
	 * @return {@code true} if it is enabled, {@code false} otherwise.
	 */
	public boolean isFileSystemEnabled()
	{
		return connectorPreferences.isFileSystemEnabled();
	}

	/**
	 * Returns the configured root dir for the File System service if it is enabled.
	 * 
	 * @return Configured root dir.
	 */
	public String getFileSystemRootDir()
	{
		return connectorPreferences.getFileSystemRootDir();
	}

	/**
	 * Returns whether the static/configured location will be used for as the one being reported to
	 * the Device Cloud.
	 * 
	 * @return {@code true} if the static location is used, {@code false} otherwise.
	 * 
	 * @see #getStaticLocation()
	 */
	public boolean useStaticLocation()
	{
		return connectorPreferences.useStaticLocation();
	}

	/**
	 * Returns a {@link Location} object with the configured static location for the device.
	 * 
	 * @return The configured static location.
	 * 
	 * @see #useStaticLocation()
	 */
	public Location getStaticLocation()
	{
		return connectorPreferences.getStaticLocation();
	}

	/**
	 * Sets whether a static/configured location will be used for the device or not.
	 * 
	 * @param useStaticLocation {@code true} for setting that the configured static location should
	 *        be used, {@code false} otherwise.
	 * 
	 * @see #setStaticLocation(Location)
	 */
	public void setUseStaticLocation(boolean useStaticLocation)
	{
		connectorPreferences.setUseStaticLocation(useStaticLocation);
	}

	/**
	 * Sets the static location for the device.
	 * 
	 * @param location The static location for the device.
	 * 
	 * @see #setUseStaticLocation(boolean)
	 */
	public void setStaticLocation(Location location)
	{
		connectorPreferences.setStaticLocation(location);
	}

	/**
	 * Checks if the given keep alive is between 5 and 7200.
	 * 
	 * @param value The keep alive value to be checked.
	 * 
	 * @return Normalized keep alive value.
	 * 
	 * @see PreferencesConstants#KEEP_ALIVE_MINIMUM_VALUE
	 * @see PreferencesConstants#KEEP_ALIVE_MAXIMUM_VALUE
	 */
	private int normalizeKeepAliveValue(int value)
	{
		if (value < PreferencesConstants.KEEP_ALIVE_MINIMUM_VALUE)
		{
			Logger.logSystemError(connector.getLogger(),
					"Keep alive value cannot be less than "
							+ PreferencesConstants.KEEP_ALIVE_MINIMUM_VALUE
							+ ". Minimum value is going to be used ("
							+ PreferencesConstants.KEEP_ALIVE_MINIMUM_VALUE + ").");
			return PreferencesConstants.KEEP_ALIVE_MINIMUM_VALUE;
		} else if (value > PreferencesConstants.KEEP_ALIVE_MAXIMUM_VALUE)
		{
			Logger.logSystemError(connector.getLogger(),
					"Keep alive value cannot be greater than "
							+ PreferencesConstants.KEEP_ALIVE_MAXIMUM_VALUE
							+ ". Maximum value is going to be used ("
							+ PreferencesConstants.KEEP_ALIVE_MAXIMUM_VALUE + ").");
			return PreferencesConstants.KEEP_ALIVE_MAXIMUM_VALUE;
		}

		return value;
	}

	/**
	 * Checks if the given reconnect time is between 1 and 32767.
	 * 
	 * @param value The reconnect time value to be checked.
	 * 
	 * @return Normalized reconnect time value.
	 * 
	 * @see PreferencesConstants#RECONNECT_TIME_MINIMUM_VALUE
	 * @see PreferencesConstants#RECONNECT_TIME_MAXIMUM_VALUE
	 */
	private int normalizeReconnectTimeValue(int value)
	{
		if (value < PreferencesConstants.RECONNECT_TIME_MINIMUM_VALUE)
		{
			Logger.logSystemError(connector.getLogger(),
					"Reconnect time value cannot be less than "
							+ PreferencesConstants.RECONNECT_TIME_MINIMUM_VALUE
							+ ". Minimum value is going to be used ("
							+ PreferencesConstants.RECONNECT_TIME_MINIMUM_VALUE + ").");
			return PreferencesConstants.RECONNECT_TIME_MINIMUM_VALUE;
		} else if (value > PreferencesConstants.RECONNECT_TIME_MAXIMUM_VALUE)
		{
			Logger.logSystemError(connector.getLogger(),
					"Reconnect time value cannot be greater than "
							+ PreferencesConstants.RECONNECT_TIME_MAXIMUM_VALUE
							+ ". Maximum value is going to be used ("
							+ PreferencesConstants.RECONNECT_TIME_MAXIMUM_VALUE + ").");
			return PreferencesConstants.RECONNECT_TIME_MAXIMUM_VALUE;
		}

		return value;
	}

	/**
	 * Checks if the given wait times are between 2 and 64.
	 * 
	 * @param value The wait times value to be checked.
	 * 
	 * @return Normalized wait times value.
	 * 
	 * @see PreferencesConstants#WAIT_TIMES_MINIMUM_VALUE
	 * @see PreferencesConstants#WAIT_TIMES_MAXIMUM_VALUE
	 */
	private int normalizeWaitTimesValue(int value)
	{
		if (value < PreferencesConstants.WAIT_TIMES_MINIMUM_VALUE)
		{
			Logger.logSystemError(connector.getLogger(),
					"The number of wait times cannot be less than "
							+ PreferencesConstants.WAIT_TIMES_MINIMUM_VALUE
							+ ". Minimum value is going to be used ("
							+ PreferencesConstants.WAIT_TIMES_MINIMUM_VALUE + ").");
			return PreferencesConstants.WAIT_TIMES_MINIMUM_VALUE;
		} else if (value > PreferencesConstants.WAIT_TIMES_MAXIMUM_VALUE)
		{
			Logger.logSystemError(connector.getLogger(),
					"The number of wait times cannot be greater than "
							+ PreferencesConstants.WAIT_TIMES_MAXIMUM_VALUE
							+ ". Maximum value is going to be used ("
							+ PreferencesConstants.WAIT_TIMES_MAXIMUM_VALUE + ").");
			return PreferencesConstants.WAIT_TIMES_MAXIMUM_VALUE;
		}

		return value;
	}
}
