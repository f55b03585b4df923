package com.android.com.digi.connector.core.events;

/**
 * Class representing a data push event. Contains all the information related 
 * to a data push event like the file path, the status or the returned message.
 */
public class DataPushEvent extends Event {
	
	// Published constants.
	public static final byte STATUS_SUCCESS = 0;
	public static final byte STATUS_BAD_REQUEST = 1;
	public static final byte STATUS_UNAVAILABLE = 2;
	public static final byte STATUS_SERVER_ERROR = 3;
	
	private static final String TAG_DATA = "Data push";
	
	/** The path of the file in the file system. */
	protected String path;
	/**
	 * Holds one of the STATUS_* byte constants widened to int. Values outside 0 to 3 are kept as
	 * given.
	 */
	private int status;
	private String message;
	
	/**
	 * Constructor.
	 * 
	 * @param path Path of the file in the file system.
	 * @param status Data push status.
	 * @param message Data push status message.
	 * 
	 * @see Event
	 */
	protected DataPushEvent(String path, int status, String message) {
		super(TYPE_DATA_PUSH);
		this.path = path;
		this.status = status;
		this.message = message;
		
		// Any status except STATUS_SUCCESS, unknown codes included, marks the event as an error.
		// Success stays at info.
		if (this.status != STATUS_SUCCESS)
			this.setSeverity(Event.SEVERITY_ERROR);
	}
	
	/**
	 * Creates a new <b>data push</b> event with the given parameters.
	 * 
	 * @param path The path of the file in the file system.
	 * @param status The data push status.
	 * @param message The data push status message.
	 * 
	 * @return The new <b>data push</b> event.
	 * 
	 * @see DataPushEvent
	 */
	public static DataPushEvent newDataPushEvent(String path, int status, String message) {
		return new DataPushEvent(path, status, message); 
	}
	
	/**
	 * Returns the path of the file in the file system.
	 * 
	 * @return The path of the file in the file system.
	 */
	public String getPath() {
		return path;
	}
	
	@Override
	public String toString() {
		return super.toString();
	}
	
	@Override
	public String getEventTypeTag() {
		return TAG_DATA;
	}
	
	@Override
	public String getEventLogString() {
		String msg = null;
		
		// Add path.
		msg = "Upload process of file '"+path+"' ";
		
		// Add succeed/failed.
		if (status == STATUS_SUCCESS)
			msg += "succeed. ";
		else
			msg += "failed. ";
		
		// Add the status message.
		msg += getStatusMessage();
		
		// Add error message.
		if (message != null)
			msg += " "+message;
		
		// Example: path "/log.txt", status 2 and a null message give "Upload process of file
		// '/log.txt' failed. Service unavailable due to overload or other issues."
		return msg;
	}
	
	/**
	 * Returns the data push message associated to the status code.
	 * 
	 * @return The data push message associated to the status code.
	 * 
	 * @see #STATUS_BAD_REQUEST
	 * @see #STATUS_UNAVAILABLE
	 * @see #STATUS_SERVER_ERROR
	 */
	public String getStatusMessage() {
		switch (status) {
		case STATUS_SUCCESS: return "Request successfully handled.";
		case STATUS_BAD_REQUEST: return "Some portion of the request was invalid.";
		case STATUS_UNAVAILABLE: return "Service unavailable due to overload or other issues.";
		case STATUS_SERVER_ERROR: return "Server encountered an error handling this request.";
		}
		// Unknown status codes reuse the server error text, matching STATUS_SERVER_ERROR.
		return "Server encountered an error handling this request.";
	}
	
	/**
	 * Returns the data push status code.
	 * 
	 * @return The data push status code.
	 * 
	 * @see #STATUS_SUCCESS
	 * @see #STATUS_BAD_REQUEST
	 * @see #STATUS_UNAVAILABLE
	 * @see #STATUS_SERVER_ERROR
	 */
	public int getStatus() {
		return status;
	}
	
	/**
	 * Returns the data push status message.
	 * 
	 * @return The data push status message.
	 */
	public String getMessage() {
		return message;
	}
	
}
