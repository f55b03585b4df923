package com.android.com.digi.connector.core.events;

/**
 * Class representing a connection event. Contains all the information related 
 * to a connection event like connected, disconnected or connection error.
 */
public abstract class ConnectionEvent extends Event {
	
	// Attributes.
	/**
	 * Connection event type informing the Cloud Connector is starting.
	 */
	public static final int CONNECTION_STARTING = 0;
	/**
	 * Connection event type informing the Cloud Connector connected.
	 */
	public static final int CONNECTION_CONNECTED = 1;
	/**
	 * Connection event type informing the Cloud Connector disconnected.
	 */
	public static final int CONNECTION_DISCONNECTED = 2;
	/**
	 * Connection event type informing that a connection error occurred.
	 */
	public static final int CONNECTION_ERROR = 3;
	
	/**
	 * Connection error that informs that the Cloud Connector was unable to 
	 * connect to the Cloud.
	 */
	public static final int ERROR_UNABLE_TO_CONNECT = 0;
	/**
	 * Connection error that informs that the Cloud Connector lost the 
	 * connection with the Cloud.
	 */
	public static final int ERROR_CONNECTION_LOST = 1;
	/**
	 * Connection error that informs that the version used by the Cloud 
	 * Connector is not compatible with the one accepted by the Cloud.
	 */
	public static final int ERROR_BAD_VERSION = 2;
	/**
	 * Connection error that informs that the Cloud Connector has temporarily 
	 * lost the contact with the Cloud.
	 */
	public static final int ERROR_SERVER_UNAVAILABLE = 3;
	/**
	 * Connection error that informs that the communication protocol version 
	 * used by the Cloud Connector is not compatible with the one accepted by 
	 * the Cloud.
	 */
	public static final int ERROR_BAD_VERSION_COM = 4;
	/**
	 * Connection error that informs that the Cloud server where the Cloud 
	 * Connector is trying to connect is temporarily full.
	 */
	public static final int ERROR_SERVER_OVERLOAD = 5;
	/**
	 * Connection error that informs that the device ID used to connect with 
	 * the Cloud is not valid.
	 */
	public static final int ERROR_WRONG_ID = 6;
	/**
	 * Connection error that informs that the network interface is not able 
	 * to connect to any network.
	 */
	public static final int ERROR_NO_CONNECTION = 7;
	/**
	 * Connection error that informs that a security failure occurred.
	 */
	public static final int ERROR_SECURITY_FAILURE = 8;
	/**
	 * Connection error that informs that the Cloud is not able to find the IP 
	 * associated to the host name.
	 */
	public static final int ERROR_CANNOT_RESOLVE_HOST = 9;
	/**
	 * Connection error that informs that the Cloud is not able to identify 
	 * the descriptor used by the Cloud Connector.
	 */
	public static final int ERROR_DESCRIPTOR_ERROR = 10;
	/**
	 * Connection error that informs that the Cloud Connector is not able to 
	 * receive the device ID from the provisioning server.
	 */
	public static final int ERROR_DEVICE_ID_NOT_RECEIVED = 11;
	/**
	 * Connection error that informs that the vendor ID was not accepted by the 
	 * Cloud.
	 */
	public static final int ERROR_INVALID_VENDOR_ID = 12;
	/**
	 * Connection error that informs that the Cloud Connector is not able to 
	 * contact with the Cloud because internet connectivity is not available.
	 */
	public static final int ERROR_INTERNET_NOT_AVAILABLE = 13;
	/**
	 * Connection error that informs that the Cloud Connector cannot connect to 
	 * the Cloud because the authorization type is invalid.
	 */
	public static final int ERROR_INVALID_AUTHORIZATION_TYPE = 14;
	/**
	 * Connection error that informs that the authorization basic password 
	 * is invalid.
	 */
	public static final int ERROR_INVALID_BASIC_PASSWORD = 15;
	/**
	 * Connection error that informs that the device type is invalid.
	 */
	public static final int ERROR_INVALID_DEVICE_TYPE = 16;
	/**
	 * Connection error that informs that there is no error.
	 */
	public static final int ERROR_NO_ERROR = 99;
	
	/**
	 * Tag shared by every connection subclass. Event.toString puts it in brackets after the
	 * severity tag.
	 */
	private static final String TAG_CONNECTION = "Connection";
	
	/**
	 * Holds one of the CONNECTION_* values, fixed by each subclass constructor. It is separate
	 * from Event.type, which is always TYPE_CONNECTION here.
	 */
	protected int connectionEventType; 
	
	/**
	 * Constructor.
	 * 
	 * @param connectionEventType Connection event type.
	 * 
	 * @see Event
	 */
	protected ConnectionEvent(int connectionEventType) {
		// The Event type is always TYPE_CONNECTION and the severity starts as info. The specific
		// kind lives in connectionEventType, and subclasses that need another severity change it
		// after this call.
		super(TYPE_CONNECTION);
		this.connectionEventType = connectionEventType;
	}
	
	/**
	 * Creates a new connection event of type <b>connecting</b>.
	 * 
	 * <p>This connection event is created when the Cloud Connector is starting.</p>
	 * 
	 * @return A new connection event of type <b>connecting</b>.
	 * 
	 * @see ConnectionEvent
	 */
	public static ConnectionEvent newStartingConnectionEvent() {
		// Each factory returns a fresh instance of one nested subclass, and that subclass fixes
		// both the connection event type and the log text.
		return new StartingConnectionEvent();
	}

	/**
	 * Creates a new connection event of type <b>connected</b>.
	 * 
	 * <p>This connection event is created when the Cloud Connector connects 
	 * to the Cloud.</p>
	 * 
	 * @return A new connection event of type <b>connected</b>.
	 * 
	 * @see ConnectionEvent
	 */
	public static ConnectionEvent newConnectedEvent() {
		return new ConnectedEvent();
	}
	
	/**
	 * Creates a new connection event of type <b>disconnected</b>.
	 * 
	 * <p>This connection event is created when the connection state 
	 * changes from <b>connected</b> to <b>disconnected</b>.</p>
	 * 
	 * @return A new connection event of type <b>disconnected</b>.
	 * 
	 * @see ConnectionEvent
	 */
	public static ConnectionEvent newDisconnectedEvent() {
		return new DisconnectedEvent();
	}
	
	/**
	 * Creates a new connection event of type <b>connection error</b>.
	 * 
	 * <p>This connection event is created when any type of error occurs.</p>
	 * 
	 * @param errorType The connection error type.
	 * 
	 * @return A new connection event of type <b>connection error</b>.
	 * 
	 * @see ConnectionEvent
	 */
	public static ConnectionEvent newConnectionErrorEvent(int errorType) {
		// The error code is stored as given with no range check, so codes the log switch does not
		// know still produce an event.
		return new ConnectionErrorEvent(errorType);
	}
	
	/**
	 * Returns the connection event type.
	 * 
	 * @return The connection event type.
	 * 
	 * @see #CONNECTION_STARTING
	 * @see #CONNECTION_CONNECTED
	 * @see #CONNECTION_DISCONNECTED
	 * @see #CONNECTION_ERROR
	 */
	public int getConnectionEventType() {
		// The value tells which nested subclass this is. CONNECTION_ERROR means the object is a
		// ConnectionErrorEvent and carries an error code.
		return connectionEventType;
	}
	
	@Override
	public String toString() {
		// Delegates to Event.toString, which builds "[date][severity][Connection]" followed by the
		// subclass log string.
		return super.toString();
	}

	@Override
	public String getEventTypeTag() {
		return TAG_CONNECTION;
	}
	
	/**
	 * Class representing a connection starting event. Contains all the 
	 * information related to a connection event like connecting.
	 */
	public static class StartingConnectionEvent extends ConnectionEvent {
		
		/**
		 * Constructor.
		 * 
		 * @see Event
		 */
		protected StartingConnectionEvent() {
			super(CONNECTION_STARTING);
		}
		
		@Override
		public String toString() {
			return super.toString();
		}
		
		@Override
		public String getEventLogString() {
			return "Starting Cloud Connector...";
		}
	}
	
	/**
	 * Class representing a connected event. Contains all the information 
	 * related to a connected event.
	 */
	public static class ConnectedEvent extends ConnectionEvent {

		/**
		 * Constructor.
		 * 
		 * @see Event
		 */
		protected ConnectedEvent() {
			super(CONNECTION_CONNECTED);
		}

		@Override
		public String toString() {
			return super.toString();
		}
		
		@Override
		public String getEventLogString() {
			return "Cloud Connector connected";
		}
	}
	
	/**
	 * Class representing a disconnected event. Contains all the information 
	 * related to a disconnected event.
	 */
	public static class DisconnectedEvent extends ConnectionEvent {

		/**
		 * Constructor.
		 * 
		 * @see Event
		 */
		protected DisconnectedEvent() {
			super(CONNECTION_DISCONNECTED);
		}
		
		@Override
		public String toString() {
			return super.toString();
		}
		
		@Override
		public String getEventLogString() {
			return "Cloud Connector disconnected";
		}
	}
	
	/**
	 * Class representing a connection error event. Contains all the information 
	 * related to a connection error event.
	 */
	public static class ConnectionErrorEvent extends ConnectionEvent {
		
		/**
		 * Uses the ERROR_* numbering, which overlaps the CONNECTION_* numbers because both start
		 * at 0. The two kinds of code must not be compared with each other.
		 */
		private int errorType;
		
		/**
		 * Constructor.
		 * 
		 * @param errorType The connection error type.
		 * 
		 * @see Event
		 */
		protected ConnectionErrorEvent(int errorType) {
			super(CONNECTION_ERROR);
			this.errorType = errorType;
			// Event(int) starts every event at info severity, so error severity can only be set
			// after the super call. Without this line, connection errors would print with the
			// [INFO] tag.
			this.setSeverity(Event.SEVERITY_ERROR);
		}
		
		/**
		 * Returns the connection error type.
		 * 
		 * @return The connection error type.
		 * 
		 * @see #ERROR_UNABLE_TO_CONNECT
		 * @see #ERROR_CONNECTION_LOST
		 * @see #ERROR_BAD_VERSION
		 * @see #ERROR_SERVER_UNAVAILABLE
		 * @see #ERROR_BAD_VERSION_COM
		 * @see #ERROR_SERVER_OVERLOAD
		 * @see #ERROR_WRONG_ID
		 * @see #ERROR_NO_CONNECTION
		 * @see #ERROR_SECURITY_FAILURE
		 * @see #ERROR_CANNOT_RESOLVE_HOST
		 * @see #ERROR_DESCRIPTOR_ERROR
		 * @see #ERROR_DEVICE_ID_NOT_RECEIVED
		 * @see #ERROR_INVALID_VENDOR_ID
		 * @see #ERROR_INTERNET_NOT_AVAILABLE
		 * @see #ERROR_INVALID_DEVICE_TYPE
		 * @see #ERROR_INVALID_AUTHORIZATION_TYPE
		 * @see #ERROR_INVALID_BASIC_PASSWORD
		 * @see #ERROR_NO_ERROR
		 */
		public int getConnectionErrorType() {
			return errorType;
		}

		@Override
		public String toString() {
			return super.toString();
		}
		
		@Override
		public String getEventLogString() {
			String msg = "Connection error: ";
			// Only codes 0 to 16 have a text. ERROR_NO_ERROR (99) and any other value fall
			// through, leaving just "Connection error: " with nothing after the colon.
			switch (errorType) {
			case ERROR_UNABLE_TO_CONNECT:
				msg += "Unable to connect";
				break;
			case ERROR_CONNECTION_LOST:
				msg += "Connection lost";
				break;
			case ERROR_BAD_VERSION:
				msg += "Bad version";
				break;
			case ERROR_SERVER_UNAVAILABLE:
				msg += "Server unavailable";
				break;
			case ERROR_BAD_VERSION_COM:
				msg += "Bad communication version";
				break;
			case ERROR_SERVER_OVERLOAD:
				msg += "Server overload";
				break;
			case ERROR_WRONG_ID:
				msg += "Device ID is not valid";
				break;
			// This is a separate code from ERROR_INTERNET_NOT_AVAILABLE (13), even though both
			// texts talk about internet access. Keep each case on its own constant.
			case ERROR_NO_CONNECTION: 
				msg += "No internet connection";
				break;
			case ERROR_SECURITY_FAILURE:
				msg += "Security failure";
				break;
			case ERROR_CANNOT_RESOLVE_HOST:
				msg += "Could not resolve host";
				break;
			case ERROR_DESCRIPTOR_ERROR:
				msg += "Descriptor error";
				break;
			case ERROR_DEVICE_ID_NOT_RECEIVED:
				msg += "Device ID not received from provisioning";
				break;
			case ERROR_INVALID_VENDOR_ID:
				msg += "Invalid vendor ID";
				break;
			case ERROR_INTERNET_NOT_AVAILABLE:
				msg += "Internet connectivity not available";
				break;
			case ERROR_INVALID_AUTHORIZATION_TYPE:
				msg += "Invalid authorization type";
				break;
			case ERROR_INVALID_BASIC_PASSWORD:
				msg += "Invalid authorization basic password";
				break;
			case ERROR_INVALID_DEVICE_TYPE:
				msg += "Invalid Device Type";
				break;
			}
			return msg;
		}
	}
	
}
