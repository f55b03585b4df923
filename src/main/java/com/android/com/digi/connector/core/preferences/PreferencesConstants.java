package com.android.com.digi.connector.core.preferences;

/**
 * Preferences constants.
 * <p>
 * This class contains all the preferences related constants, i.e. constants for the
 * Connector preferences parameters and default Connector values (default parameters
 * values).
 * </p>
 */
public class PreferencesConstants
{
	// Constants
	// Parameters Connector preferences.
	/**
	 * Preference key for URL.
	 */
	public static final String PARAM_URL = "url";

	/**
	 * Preference key for keep alive time.
	 */
	public static final String PARAM_KEEP_ALIVE_TIME = "keep_alive_time";

	/**
	 * Preference key for server keep alive time.
	 */
	public static final String PARAM_SERVER_KEEP_ALIVE_TIME = "server_keep_alive_time";

	/**
	 * Preference key for reconnect time.
	 */
	public static final String PARAM_RECONNECT_TIME = "reconnect_time";

	/**
	 * Preference key for wait times.
	 */
	public static final String PARAM_WAIT_TIMES = "wait_times";

	/**
	 * Preference key for enable secure connection.
	 */
	public static final String PARAM_ENABLE_SECURE_CONNECTION = "enable_secure_connection";

	/**
	 * Preference key for enable reconnect.
	 */
	public static final String PARAM_ENABLE_RECONNECT = "enable_reconnect";

	/**
	 * Preference key for authorization type.
	 */
	public static final String PARAM_AUTHORIZATION_TYPE = "authorization_type";

	/**
	 * Preference key for password.
	 */
	public static final String PARAM_PASSWORD = "password";

	/**
	 * Preference key for compression.
	 */
	public static final String PARAM_ENABLE_COMPRESSION = "enable_compression";

	/**
	 * Preference key for device ID.
	 */
	public static final String PARAM_DEVICE_ID = "device_id";

	/**
	 * Preference key for vendor ID.
	 */
	public static final String PARAM_VENDOR_ID = "vendor_id";

	/**
	 * Preference key for Data service.
	 */
	public static final String PARAM_ENABLE_DATA_SERVICE = "enable_data_service";

	/**
	 * Preference key for Remote Configuration service.
	 */
	public static final String PARAM_ENABLE_RCI = "enable_rci";

	/**
	 * Preference key for File System service.
	 */
	public static final String PARAM_ENABLE_FILE_SYSTEM = "enable_file_system";

	/**
	 * Preference key for the storage directory of the Connector data.
	 */
	public static final String PARAM_STORAGE_DIR = "storage_dir";

	/**
	 * Preference key for the device firmware version.
	 */
	public static final String PARAM_FIRMWARE_VERSION = "firmware_version";

	/**
	 * Preference key for the device type.
	 */
	public static final String PARAM_DEVICE_TYPE = "device_type";

	/**
	 * Preference key for logging connection events.
	 */
	public static final String PARAM_LOG_CONNECTION_EVENTS = "log_connection_events";

	/**
	 * Preference key for logging data push events.
	 */
	public static final String PARAM_LOG_DATA_PUSH_EVENTS = "log_data_push_events";

	/**
	 * Preference key for logging device request events.
	 */
	public static final String PARAM_LOG_DEVICE_REQUEST_EVENTS = "log_device_request_events";

	/**
	 * Preference key for logging data point events.
	 */
	public static final String PARAM_LOG_DATA_POINT_EVENTS = "log_data_point_events";

	/**
	 * Preference key for logging file system events.
	 */
	public static final String PARAM_LOG_FILE_SYSTEM_EVENTS = "log_file_system_events";

	/**
	 * Preference key for logging remote configuration events.
	 */
	public static final String PARAM_LOG_RCI_EVENTS = "log_rci_events";

	/**
	 * Preference key for logging firmware events.
	 */
	public static final String PARAM_LOG_FIRMWARE_EVENTS = "log_firmware_events";

	/**
	 * Preference key for logging system events.
	 */
	public static final String PARAM_LOG_SYSTEM_EVENTS = "log_system_events";

	/**
	 * Preference key for logging informative messages.
	 */
	public static final String PARAM_LOG_INFORMATION = "log_information";

	/**
	 * Preference key for logging debug messages.
	 */
	public static final String PARAM_LOG_DEBUG = "log_debug";

	/**
	 * Preference key for logging exceptions.
	 */
	public static final String PARAM_LOG_EXCEPTIONS = "log_exceptions";

	/**
	 * Preference key for logging packet events.
	 */
	public static final String PARAM_LOG_PACKETS = "log_packets";

	/**
	 * Preference key for logging error events.
	 */
	public static final String PARAM_LOG_ERRORS = "log_errors";

	/**
	 * Preference key for Connector description.
	 */
	public static final String PARAM_DESCRIPTION = "description";

	/**
	 * Preference key for device supporting person contact.
	 */
	public static final String PARAM_CONTACT = "contact";

	/**
	 * Preference key for Connector location.
	 */
	public static final String PARAM_LOCATION = "location";

	/**
	 * Preference key for using static location.
	 */
	public static final String PARAM_USE_STATIC_LOCATION = "use_static_location";

	/**
	 * Preference key for static location latitude.
	 */
	public static final String PARAM_STATIC_LOCATION_LATITUDE = "static_location_latitude";

	/**
	 * Preference key for static location longitude.
	 */
	public static final String PARAM_STATIC_LOCATION_LONGITUDE = "static_location_longitude";

	/**
	 * Preference key for static location elevation.
	 */
	public static final String PARAM_STATIC_LOCATION_ELEVATION = "static_location_elevation";

	// Authorization types
	/**
	 * Authorization type BASIC
	 */
	public static final String AUTHORIZATION_TYPE_BASIC = "basic";

	/**
	 * Authorization type NONE
	 */
	public static final String AUTHORIZATION_TYPE_NONE = "none";

	/**
	 * Device Cloud URL for US
	 */
	public static final String URL_US = "devicecloud.digi.com";

	// Minimum and maximum parameter values
	/**
	 * Minimum Keep-alive value.
	 */
	public static final int KEEP_ALIVE_MINIMUM_VALUE = 5; // 5 seconds.

	/**
	 * Maximum Keep-alive value.
	 */
	public static final int KEEP_ALIVE_MAXIMUM_VALUE = 7200; // 7200 seconds = 2 hours.

	/**
	 * Minimum Reconnect Time value.
	 */
	public static final int RECONNECT_TIME_MINIMUM_VALUE = 1; // 1 second.

	/**
	 * Maximum Reconnect Time value.
	 */
	public static final int RECONNECT_TIME_MAXIMUM_VALUE = 32767; // 32767 seconds.

	/**
	 * Maximum random value for reconnect time.
	 */
	public static final int RECONNECT_TIME_MAX_RANDOM = 5000;

	/**
	 * Minimum Wait Times value.
	 */
	public static final int WAIT_TIMES_MINIMUM_VALUE = 2;

	/**
	 * Maximum Wait Times value.
	 */
	public static final int WAIT_TIMES_MAXIMUM_VALUE = 64;

	/**
	 * Maximum length for the device type.
	 */
	public static final int DEVICE_TYPE_MAXIMUM_LENGTH = 255;

	// Default values for parameters
	/**
	 * Default keep alive time value: 75 seconds.
	 */
	public static final int DEFAULT_KEEP_ALIVE_TIME = 75;

	/**
	 * Default reconnect time value: 10.
	 */
	public static final int DEFAULT_RECONNECT_TIME = 10;

	/**
	 * Default server keep alive time value: 75 seconds.
	 */
	public static final int DEFAULT_SERVER_KEEP_ALIVE_TIME = 75;

	/**
	 * Default wait times value: {@code 5}.
	 */
	public static final int DEFAULT_WAIT_TIMES = 5;

	/**
	 * Default vendor ID value: byte array of length 0.
	 */
	public static final byte[] DEFAULT_VENDOR_ID = new byte[0];

	/**
	 * Default firmware version value: "0.1.0.0".
	 */
	public static final String DEFAULT_FIRMWARE_VERSION = "0.1.0.0";

	/**
	 * Default contact information value: Empty String.
	 */
	public static final String DEFAULT_CONTACT = "";

	/**
	 * Default description information value: Empty String.
	 */
	public static final String DEFAULT_DESCRIPTION = "";

	/**
	 * Default location value: Empty String.
	 */
	public static final String DEFAULT_LOCATION = "";

	/**
	 * Default Device ID value: Empty String.
	 */
	public static final String DEFAULT_DEVICE_ID = "";

	/**
	 * Default current location latitude.
	 */
	public static final String DEFAULT_STATIC_LOCATION_LATITUDE = "28.472886";

	/**
	 * Default current location longitude.
	 */
	public static final String DEFAULT_STATIC_LOCATION_LONGITUDE = "-81.473558";

	/**
	 * Default current location elevation.
	 */
	public static final String DEFAULT_STATIC_LOCATION_ELEVATION = "35";

	/**
	 * Default Data service value: {@code true}.
	 */
	public static final boolean DEFAULT_ENABLE_DATA_SERVICE = true;

	/**
	 * Default Remote Configuration service value: {@code false}.
	 */
	public static final boolean DEFAULT_ENABLE_RCI = false;

	/**
	 * Default File System service value: {@code false}.
	 */
	public static final boolean DEFAULT_ENABLE_FILE_SYSTEM = false;

	/**
	 * Default compression setting: {@code false}.
	 */
	public static final boolean DEFAULT_ENABLE_COMPRESSION = false;

	/**
	 * Default reconnect setting: {@code true}.
	 */
	public static final boolean DEFAULT_ENABLE_RECONNECT = true;

	/**
	 * Default secure connection setting: {@code false}.
	 */
	public static final boolean DEFAULT_ENABLE_SECURE_CONNECTION = false;

	/**
	 * Default static location setting: {@code false}.
	 */
	public static final boolean DEFAULT_USE_STATIC_LOCATION = false;

	/**
	 * Default connection events logging option: {@code true}.
	 */
	public static final boolean DEFAULT_LOG_CONNECTION_EVENTS = true;

	/**
	 * Default data push events logging option - success and error messages: {@code true}.
	 */
	public static final boolean DEFAULT_LOG_DATA_PUSH_EVENTS = true;

	/**
	 * Default data point events logging option - success and error messages: {@code true}.
	 */
	public static final boolean DEFAULT_LOG_DATA_POINT_EVENTS = true;

	/**
	 * Default device request events logging option: {@code true}.
	 */
	public static final boolean DEFAULT_LOG_DEVICE_REQUEST_EVENTS = true;

	/**
	 * Default file system events logging option: {@code true}.
	 */
	public static final boolean DEFAULT_LOG_FILE_SYSTEM_EVENTS = true;

	/**
	 * Default firmware events logging option: {@code true}.
	 */
	public static final boolean DEFAULT_LOG_FIRMWARE_EVENTS = true;

	/**
	 * Default Remote Configuration events logging option: {@code true}.
	 */
	public static final boolean DEFAULT_LOG_RCI_EVENTS = true;

	/**
	 * Default system events logging option: {@code true}.
	 */
	public static final boolean DEFAULT_LOG_SYSTEM_EVENTS = true;

	/**
	 * Default information logging option: {@code true}.
	 */
	public static final boolean DEFAULT_LOG_INFORMATION = true;

	/**
	 * Default debug logging option: {@code false}.
	 */
	public static final boolean DEFAULT_LOG_DEBUG = false;

	/**
	 * Default error events logging option: {@code true}.
	 */
	public static final boolean DEFAULT_LOG_ERRORS = true;

	/**
	 * Default packet events logging option: {@code false}.
	 */
	public static final boolean DEFAULT_LOG_PACKETS = false;

	/**
	 * Default exceptions logging option: {@code true}.
	 */
	public static final boolean DEFAULT_LOG_EXCEPTIONS = true;

	/**
	 * Private constructor to avoid instantiation.
	 */
	private PreferencesConstants()
	{}
}
