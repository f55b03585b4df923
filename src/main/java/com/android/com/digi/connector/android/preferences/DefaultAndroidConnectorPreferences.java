/*
 * Stores connector settings as strings in an app-private SharedPreferences file, and falls back to
 * a raw properties resource for any key that was never stored. readParameter and writeParameter
 * are the only paths to storage. Each getter other than getContext reads a string through
 * readParameter and converts it, with a default when the value is missing. Each setter turns its
 * value into a string for writeParameter. A stored value always wins over the resource, and values
 * read from the resource are not copied into storage; only getDeviceID writes back, saving a
 * default type or a network-derived ID. The constructor must supply a context before any read or
 * write.
 */
package com.android.com.digi.connector.android.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.android.com.digi.connector.android.DefaultAndroidConnectorLogger;
import com.android.com.digi.connector.android.utils.SystemUtils;
import com.android.com.digi.connector.core.preferences.PreferencesConstants;
import com.android.com.digi.connector.core.system.Location;
import com.android.com.digi.connector.core.utils.BooleanUtils;
import com.android.com.digi.connector.core.utils.HexUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class DefaultAndroidConnectorPreferences implements IAndroidConnectorPreferences {
	
	/**
	 * Name of the raw resource parsed as a java.util.Properties file for any key not found in
	 * shared preferences; it is looked up by name on each such read.
	 */
	protected static final String CONFIG_FILE = "connector_config";
	/**
	 * Name of the app-private SharedPreferences file that holds every value written through
	 * writeParameter.
	 */
	protected static final String SHARED_PREFERENCES = "connector_preferences";
	
	public static final String PARAM_DEVICE_ID_TYPE = "device_id_type";
	public static final String DEVICE_ID_TYPE_NETWORK = "network";
	public static final String DEVICE_ID_TYPE_STATIC = "static";
	public static final String DEVICE_ID_TYPE_PROVISIONING = "provisioning";
	/**
	 * Type that getDeviceID applies and saves when device_id_type is missing or is not one of the
	 * three types above.
	 */
	public static final String DEFAULT_DEVICE_ID_TYPE = DEVICE_ID_TYPE_PROVISIONING;
	
	/**
	 * Evaluated once when the class is loaded; getFileSystemRootDir returns it when storage_dir
	 * has no value.
	 */
	public static final String DEFAULT_STORAGE_DIR = Environment.getExternalStorageDirectory().toString();
	
	/**
	 * Held only while the config resource is opened, parsed and closed in readParameter.
	 */
	protected Object myLock = new Object();
	
	protected Context context = null;
	/**
	 * Created lazily on the first read or write, together with one editor that is reused for every
	 * later write.
	 */
	protected SharedPreferences preferences;
	protected SharedPreferences.Editor editor;

	/* (non-Javadoc)
	 * @see com.android.com.digi.connector.android.preferences.IAndroidConnectorPreferences#readParameter(java.lang.String)
	 */
	@Override
	public String readParameter(String parameter) {
		// Resolves a key in two tiers: a value stored in shared preferences is returned as is;
		// otherwise the config resource is opened and parsed afresh on every call. Null means
		// neither tier has the key, the resource is absent, or it could not be read.
		String value = null;
		
		// Needs the context set by the constructor; a null context fails here with a
		// NullPointerException.
		if (preferences == null) {
			preferences = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
			editor = preferences.edit();
		}
				
		// A stored key always shadows the config resource, so later edits to the resource have no
		// effect on that key.
		if(!preferences.contains(parameter)) {
			synchronized(myLock) {
				InputStream fileStream = null;
				try {					
					int resourceID = context.getResources().getIdentifier(
							CONFIG_FILE, "raw",
							context.getPackageName());
					// Without a connector_config resource every setting that isn't stored has its default.
					if (resourceID == 0)
						return null;
					fileStream = context.getResources().openRawResource(resourceID);			
								
					Properties configuration = new Properties();
					// Reads key=value lines; for a line keep_alive_time=60 and the parameter
					// keep_alive_time, value becomes "60", and a key absent from the file leaves
					// value null.
					configuration.load(fileStream);
					value = configuration.getProperty(parameter); // String
				} catch (IOException e) {
					// do nothing.
				} finally {
					// Runs on every path, including the early return for a missing resource, where
					// fileStream is still null.
					if (fileStream != null)
						try {
							fileStream.close();
						} catch (IOException e) {
						}
				}
			}
		} 
		else
			value = preferences.getString(parameter, null);

		return value;
	}

	/* (non-Javadoc)
	 * @see com.android.com.digi.connector.android.preferences.IAndroidConnectorPreferences#writeParameter(java.lang.String, java.lang.String)
	 */
	@Override
	public void writeParameter(String parameter, String value) {
		// Uses the same lazy initialization as readParameter, so either method may be called
		// first.
		if (preferences == null) {
			preferences = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
			editor = preferences.edit();
		}
		
		// A null value removes the key, so later reads fall back to the config resource; setters
		// that pass their argument through unchecked can clear a setting this way.
		editor.putString(parameter, value);
	
		// commit writes synchronously and reports success; a failure is only logged, so callers
		// are not told about it.
		if(!editor.commit())
			DefaultAndroidConnectorLogger.getInstance().logSystemError("Error writing setting: " + parameter);
	}
	
	/**
	 * Stores the context only; storage is not touched until the first read or write.
	 */
	public DefaultAndroidConnectorPreferences(Context c) {
		context = c;
	}

	/* (non-Javadoc)
	 * @see com.android.com.digi.connector.android.preferences.IAndroidConnectorPreferences#getContext()
	 */
	@Override
	public Context getContext() {
		return context;
	}

	/* (non-Javadoc)
	 * @see com.android.com.digi.connector.android.preferences.IAndroidConnectorPreferences#getAuthorizationPassword()
	 */
	@Override
	public String getAuthorizationPassword() {
		// A missing password yields an empty string rather than null; the other plain string
		// getters below follow the same rule.
		String value = readParameter("password");
		if (value != null)
			return value;
		else
			return "";
	}

	/* (non-Javadoc)
	 * @see com.android.com.digi.connector.android.preferences.IAndroidConnectorPreferences#getAuthorizationType()
	 */
	@Override
	public String getAuthorizationType() {
		String value = readParameter("authorization_type");
		if(value != null)
			return value;
		else
			return "";
	}

	/* (non-Javadoc)
	 * @see com.android.com.digi.connector.android.preferences.IAndroidConnectorPreferences#getContact()
	 */
	@Override
	public String getContact() {
		String value = readParameter("contact");
		if(value != null)
			return value;
		else
			return "";
	}

	/* (non-Javadoc)
	 * @see com.android.com.digi.connector.android.preferences.IAndroidConnectorPreferences#getDescription()
	 */
	@Override
	public String getDescription() {
		String value = readParameter("description");
		if(value != null)
			return value;
		else
			return "";
	}

	/* (non-Javadoc)
	 * @see com.android.com.digi.connector.android.preferences.IAndroidConnectorPreferences#getDeviceID()
	 */
	@Override
	public String getDeviceID() {
		// Validates the ID type, then derives the ID by type: provisioning returns the stored ID
		// or null, static returns the stored ID or an empty string, and network asks the network
		// interface and saves the result.
		String deviceIDType = readParameter(PARAM_DEVICE_ID_TYPE);
		// Lower-casing makes the type case-insensitive, e.g. "Static" becomes "static".
		if (deviceIDType != null)
			deviceIDType = deviceIDType.toLowerCase();
		
		// If the key does not exist or is not a valid device ID type, use default and save it.
		if (deviceIDType == null || 
				(!DEVICE_ID_TYPE_PROVISIONING.equals(deviceIDType) && !DEVICE_ID_TYPE_NETWORK.equals(deviceIDType) && !DEVICE_ID_TYPE_STATIC.equals(deviceIDType))) {
			DefaultAndroidConnectorLogger.getInstance().logSystemError((deviceIDType == null ? 
					"Parameter '" + PARAM_DEVICE_ID_TYPE + "' not defined" : "Invalid value for '" + PARAM_DEVICE_ID_TYPE + "' (" + deviceIDType + ")") + 
					". Default is going to be used: " + DEFAULT_DEVICE_ID_TYPE + ".");
			deviceIDType = DEFAULT_DEVICE_ID_TYPE;
			// Saving the default lets the next call find a valid stored type, so the log line
			// appears once; e.g. "wifi" is logged as invalid and replaced by "provisioning".
			writeParameter(PARAM_DEVICE_ID_TYPE, deviceIDType);
		}
		
		String deviceID = readParameter("device_id");
		// Provisioning
		if (DEVICE_ID_TYPE_PROVISIONING.equals(deviceIDType)) {
			// A whitespace-only ID such as "  " is treated as absent, so the caller gets null
			// rather than a blank ID.
			if (deviceID != null && deviceID.trim().length() == 0)
				deviceID = null;
		}
		// Parameter (static)
		else if (DEVICE_ID_TYPE_STATIC.equals(deviceIDType)) {
			if (deviceID == null)
				deviceID = "";
		}
		// Network
		else if (DEVICE_ID_TYPE_NETWORK.equals(deviceIDType)) {
			// Queried on every call; a non-null result overwrites any stored device_id, while a
			// null result returns an empty string and leaves the stored ID as it was.
			deviceID = SystemUtils.getDeviceIDfromNetworkInterface(getContext());
			if (deviceID != null)
				setDeviceID(deviceID);
			else
				deviceID = "";
		} else {
			deviceID = "";
		}
		
		return deviceID;
	}

	/* (non-Javadoc)
	 * @see com.android.com.digi.connector.android.preferences.IAndroidConnectorPreferences#getDeviceType()
	 */
	@Override
	public String getDeviceType() {
		String value = readParameter("device_type");
		if(value != null)
			return value;
		else
			return "";
	}

	/* (non-Javadoc)
	 * @see com.android.com.digi.connector.android.preferences.IAndroidConnectorPreferences#getFileSystemRootDir()
	 */
	@Override
	public String getFileSystemRootDir() {
		// Unlike the other string getters, the fallback is DEFAULT_STORAGE_DIR rather than an
		// empty string.
		String value = readParameter("storage_dir");
		if (value != null) {
			return value;
		}
		
		return DEFAULT_STORAGE_DIR;
	}

	/* (non-Javadoc)
	 * @see com.android.com.digi.connector.android.preferences.IAndroidConnectorPreferences#getFirmwareVersion()
	 */
	@Override
	public String getFirmwareVersion() {
		// Returns null when firmware_version has no value, unlike the getters that turn a missing
		// value into an empty string.
		return readParameter("firmware_version");
	}

	/* (non-Javadoc)
	 * @see com.android.com.digi.connector.android.preferences.IAndroidConnectorPreferences#getKeepAliveTime()
	 */
	@Override
	public int getKeepAliveTime() {
		// The value must parse as a decimal int; Integer.parseInt throws NumberFormatException for
		// text such as "60s", and nothing here catches it. The same holds for the other int
		// getters.
		String value = readParameter("keep_alive_time");
		if(value != null)
			return Integer.parseInt(value);
		else
			return PreferencesConstants.DEFAULT_KEEP_ALIVE_TIME;
	}

	/* (non-Javadoc)
	 * @see com.android.com.digi.connector.android.preferences.IAndroidConnectorPreferences#getLocation()
	 */
	@Override
	public String getLocation() {
		String value = readParameter("location");
		if(value != null)
			return value;
		else
			return "";
	}

	/* (non-Javadoc)
	 * @see com.android.com.digi.connector.android.preferences.IAndroidConnectorPreferences#getReconnectTime()
	 */
	@Override
	public int getReconnectTime() {
		String value = readParameter("reconnect_time");
		if(value != null)
			return Integer.parseInt(value);
		else
			return PreferencesConstants.DEFAULT_RECONNECT_TIME;
	}

	/* (non-Javadoc)
	 * @see com.android.com.digi.connector.android.preferences.IAndroidConnectorPreferences#getServerKeepAliveTime()
	 */
	@Override
	public int getServerKeepAliveTime() {
		String value = readParameter("server_keep_alive_time");
		if(value != null)
			return Integer.parseInt(value);
		else
			return PreferencesConstants.DEFAULT_SERVER_KEEP_ALIVE_TIME;
	}

	/* (non-Javadoc)
	 * @see com.android.com.digi.connector.android.preferences.IAndroidConnectorPreferences#getStaticLocation()
	 */
	@Override
	public Location getStaticLocation() {
		// Each coordinate falls back to its own default, so a stored latitude can be combined with
		// the default longitude and elevation; the values stay strings, as the Location
		// constructor takes them.
		String staticLatitude = null;
		String staticLongitude = null;
		String staticAltitude = null;
		
		staticLatitude = readParameter("static_location_latitude");
		if(staticLatitude == null)
			staticLatitude = PreferencesConstants.DEFAULT_STATIC_LOCATION_LATITUDE;
		
		staticLongitude = readParameter("static_location_longitude");
		if(staticLongitude == null)
			staticLongitude = PreferencesConstants.DEFAULT_STATIC_LOCATION_LONGITUDE;
		
		staticAltitude = readParameter("static_location_elevation");
		if(staticAltitude == null)
			staticAltitude = PreferencesConstants.DEFAULT_STATIC_LOCATION_ELEVATION;
		
		// Create a location object with the provided values
		return new Location(staticLatitude, staticLongitude, staticAltitude);
	}

	/* (non-Javadoc)
	 * @see com.android.com.digi.connector.android.preferences.IAndroidConnectorPreferences#getURLString()
	 */
	@Override
	public String getURLString() {
		String value = readParameter("url");
		if(value != null)
			return value;
		else
			return "";
	}

	/* (non-Javadoc)
	 * @see com.android.com.digi.connector.android.preferences.IAndroidConnectorPreferences#getVendorID()
	 */
	@Override
	public byte[] getVendorID() {
		String value = readParameter("vendor_id");
		// A blank or missing vendor_id yields the default; any other text is parsed by
		// HexUtils.hexStringToByteArray, so setVendorID needs hex text.
		if(value != null && value.trim().length() > 0)
			return HexUtils.hexStringToByteArray(value);
		else
			return PreferencesConstants.DEFAULT_VENDOR_ID;
	}

	/* (non-Javadoc)
	 * @see com.android.com.digi.connector.android.preferences.IAndroidConnectorPreferences#getWaitTimes()
	 */
	@Override
	public int getWaitTimes() {
		String value = readParameter("wait_times");
		if(value != null)
			return Integer.parseInt(value);
		else
			return PreferencesConstants.DEFAULT_WAIT_TIMES;
	}

	/* (non-Javadoc)
	 * @see com.android.com.digi.connector.android.preferences.IAndroidConnectorPreferences#isCompressionEnabled()
	 */
	@Override
	public boolean isCompressionEnabled() {
		// Boolean.parseBoolean is true only for "true" in any case, so "1" or "yes" read as false
		// here and in isReconnectEnabled and isSecureConnectionEnabled; the data service, file
		// system, RCI and static location flags use BooleanUtils instead.
		String value = readParameter("enable_compression");
		if(value != null)
			return Boolean.parseBoolean(value);
		else
			return false;
	}

	/* (non-Javadoc)
	 * @see com.android.com.digi.connector.android.preferences.IAndroidConnectorPreferences#isDataServiceEnabled()
	 */
	@Override
	public boolean isDataServiceEnabled() {
		// A missing value defaults to true, as enable_reconnect does; the other flags default to
		// false.
		String value = readParameter("enable_data_service");
		if(value != null)
			return BooleanUtils.parseBoolean(value);
		else
			return true;
	}

	/* (non-Javadoc)
	 * @see com.android.com.digi.connector.android.preferences.IAndroidConnectorPreferences#isFileSystemEnabled()
	 */
	@Override
	public boolean isFileSystemEnabled() {
		String value = readParameter("enable_file_system");
		if(value != null)
			return BooleanUtils.parseBoolean(value);
		else
			return false;
	}

	/* (non-Javadoc)
	 * @see com.android.com.digi.connector.android.preferences.IAndroidConnectorPreferences#isRCIEnabled()
	 */
	@Override
	public boolean isRCIEnabled() {
		String value = readParameter("enable_rci");
		if(value != null)
			return BooleanUtils.parseBoolean(value);
		else
			return false;
	}

	/* (non-Javadoc)
	 * @see com.android.com.digi.connector.android.preferences.IAndroidConnectorPreferences#isReconnectEnabled()
	 */
	@Override
	public boolean isReconnectEnabled() {
		String value = readParameter("enable_reconnect");
		if(value != null)
			return Boolean.parseBoolean(value);
		else
			return true;
	}

	/* (non-Javadoc)
	 * @see com.android.com.digi.connector.android.preferences.IAndroidConnectorPreferences#isSecureConnectionEnabled()
	 */
	@Override
	public boolean isSecureConnectionEnabled() {
		String value = readParameter("enable_secure_connection");
		if(value != null)
			return Boolean.parseBoolean(value);
		else
			return false;
	}

	/* (non-Javadoc)
	 * @see com.android.com.digi.connector.android.preferences.IAndroidConnectorPreferences#setAuthorizationPassword(java.lang.String)
	 */
	@Override
	public void setAuthorizationPassword(String authorizationPassword) {
		// A null password is ignored, so this setter cannot clear a stored password; setURLString
		// behaves the same way.
		if (authorizationPassword != null)
			writeParameter("password", authorizationPassword);
	}

	/* (non-Javadoc)
	 * @see com.android.com.digi.connector.android.preferences.IAndroidConnectorPreferences#setAuthorizationType(java.lang.String)
	 */
	@Override
	public void setAuthorizationType(String authorizationType) {
		// No null check here: null removes the stored value, and the config resource then applies
		// again.
		writeParameter("authorization_type", authorizationType);
	}

	/* (non-Javadoc)
	 * @see com.android.com.digi.connector.android.preferences.IAndroidConnectorPreferences#setCompressionEnabled(boolean)
	 */
	@Override
	public void setCompressionEnabled(boolean compressionEnabled) {
		// Stored as "true" or "false" through string concatenation, which isCompressionEnabled
		// reads back; the int setters store decimal text the same way, e.g. 30 becomes "30".
		writeParameter("enable_compression", ""+compressionEnabled);
	}

	/* (non-Javadoc)
	 * @see com.android.com.digi.connector.android.preferences.IAndroidConnectorPreferences#setContact(java.lang.String)
	 */
	@Override
	public void setContact(String contact) {
		writeParameter("contact", contact);
	}

	/* (non-Javadoc)
	 * @see com.android.com.digi.connector.android.preferences.IAndroidConnectorPreferences#setDescription(java.lang.String)
	 */
	@Override
	public void setDescription(String description) {
		writeParameter("description", description);
	}

	/* (non-Javadoc)
	 * @see com.android.com.digi.connector.android.preferences.IAndroidConnectorPreferences#setDeviceID(java.lang.String)
	 */
	@Override
	public void setDeviceID(String deviceID) {
		// getDeviceID also calls this for network IDs, so with the network type a value set here
		// is replaced on the next getDeviceID call that gets an ID.
		writeParameter("device_id", deviceID);
	}

	/* (non-Javadoc)
	 * @see com.android.com.digi.connector.android.preferences.IAndroidConnectorPreferences#setKeepAliveTime(int)
	 */
	@Override
	public void setKeepAliveTime(int keepAliveTime) {
		writeParameter("keep_alive_time", ""+keepAliveTime);
	}

	/* (non-Javadoc)
	 * @see com.android.com.digi.connector.android.preferences.IAndroidConnectorPreferences#setLocation(java.lang.String)
	 */
	@Override
	public void setLocation(String location) {
		writeParameter("location", location);
	}

	/* (non-Javadoc)
	 * @see com.android.com.digi.connector.android.preferences.IAndroidConnectorPreferences#setReconnectEnabled(boolean)
	 */
	@Override
	public void setReconnectEnabled(boolean reconnectEnabled) {
		writeParameter("enable_reconnect", ""+reconnectEnabled);
	}

	/* (non-Javadoc)
	 * @see com.android.com.digi.connector.android.preferences.IAndroidConnectorPreferences#setReconnectTime(int)
	 */
	@Override
	public void setReconnectTime(int reconnectTime) {
		writeParameter("reconnect_time", ""+reconnectTime);
	}

	/* (non-Javadoc)
	 * @see com.android.com.digi.connector.android.preferences.IAndroidConnectorPreferences#setSecureConnectionEnabled(boolean)
	 */
	@Override
	public void setSecureConnectionEnabled(boolean secureConnectionEnabled) {
		writeParameter("enable_secure_connection", ""+secureConnectionEnabled);
	}

	/* (non-Javadoc)
	 * @see com.android.com.digi.connector.android.preferences.IAndroidConnectorPreferences#setServerKeepAliveTime(int)
	 */
	@Override
	public void setServerKeepAliveTime(int keepAliveTime) {
		writeParameter("server_keep_alive_time", ""+keepAliveTime);
	}

	/* (non-Javadoc)
	 * @see com.android.com.digi.connector.android.preferences.IAndroidConnectorPreferences#setStaticLocation(com.android.com.digi.connector.core.system.Location)
	 */
	@Override
	public void setStaticLocation(Location location) {
		// Three separate commits: location must be non-null, and if one write fails the other two
		// still stand.
		writeParameter("static_location_latitude", location.getLatitude());
		writeParameter("static_location_longitude", location.getLongitude());
		writeParameter("static_location_elevation", location.getElevation());
	}

	/* (non-Javadoc)
	 * @see com.android.com.digi.connector.android.preferences.IAndroidConnectorPreferences#setURLString(java.lang.String)
	 */
	@Override
	public void setURLString(String url) {
		if (url == null)
			return;
		
		writeParameter("url", url);
	}

	/* (non-Javadoc)
	 * @see com.android.com.digi.connector.android.preferences.IAndroidConnectorPreferences#setUseStaticLocation(boolean)
	 */
	@Override
	public void setUseStaticLocation(boolean useStaticLocation) {
		writeParameter("use_static_location", ""+useStaticLocation);
	}

	/* (non-Javadoc)
	 * @see com.android.com.digi.connector.android.preferences.IAndroidConnectorPreferences#setVendorID(java.lang.String)
	 */
	@Override
	public void setVendorID(String vendorID) {
		// Stored without checks; getVendorID later parses it as hex.
		writeParameter("vendor_id", vendorID);
	}

	/* (non-Javadoc)
	 * @see com.android.com.digi.connector.android.preferences.IAndroidConnectorPreferences#setWaitTimes(int)
	 */
	@Override
	public void setWaitTimes(int waitTimes) {
		writeParameter("wait_times", ""+waitTimes);
	}

	/* (non-Javadoc)
	 * @see com.android.com.digi.connector.android.preferences.IAndroidConnectorPreferences#useStaticLocation()
	 */
	@Override
	public boolean useStaticLocation() {
		// A missing value means the static location is not used.
		String value = readParameter("use_static_location");
		if(value == null)
			return false; 
		else
			return BooleanUtils.parseBoolean(value);
	}
}
