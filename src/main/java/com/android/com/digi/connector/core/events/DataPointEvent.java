package com.android.com.digi.connector.core.events;

/**
 * Class representing a data point event. Contains all the information related 
 * to a data point event like the status or the returned message.
 */
public class DataPointEvent extends Event {
	
	// Published constants.
	public static final byte STATUS_SUCCESS = 0;
	/**
	 * Declared as byte but stored in an int field. The widening conversion keeps the comparisons
	 * in the constructor and in getStatusMessage exact.
	 */
	public static final byte STATUS_BAD_REQUEST = 1;
	public static final byte STATUS_UNAVAILABLE = 2;
	public static final byte STATUS_SERVER_ERROR = 3;
	
	private static final String TAG_DATA = "Data point";
	
	private int status;
	private String message;
	
	/**
	 * Constructor.
	 * 
	 * @param status Data point status.
	 * @param message Data point status message.
	 * 
	 * @see Event
	 */
	protected DataPointEvent(int status, String message) {
		super(TYPE_DATA_POINT);
		this.status = status;
		this.message = message;
		
		// Any status other than STATUS_SUCCESS, unknown codes included, raises the severity to
		// error. Success keeps the info severity from Event(int).
		if (this.status != STATUS_SUCCESS)
			this.setSeverity(Event.SEVERITY_ERROR);
	}
	
	/**
	 * Creates a new <b>data point</b> event with the given parameters.
	 * 
	 * @param status The data point status.
	 * @param message The data point status message.
	 * 
	 * @return The new <b>data point</b> event.
	 * 
	 * @see DataPointEvent
	 */
	public static DataPointEvent newDataPointEvent(int status, String message) {
		return new DataPointEvent(status, message); 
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
		
		// Add succeed/failed.
		msg = "Data points sent ";
		// Example: status 1 and message "bad key" give "Data points sent failed. Some portion of
		// the request was invalid. bad key". A null message adds nothing after the status text.
		if (status == STATUS_SUCCESS)
			msg += "succeed. ";
		else
			msg += "failed. ";
		
		// Add the status message.
		msg += getStatusMessage();
		
		// Add error message.
		if (message != null)
			msg += " "+message;
		
		return msg;
	}
	
	/**
	 * Returns the data point message associated to the status code.
	 * 
	 * @return The data point message associated to the status code.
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
		// Unknown status codes fall back to the server error text, the same as
		// STATUS_SERVER_ERROR.
		return "Server encountered an error handling this request.";
	}
	
	/**
	 * Returns the data point status code.
	 * 
	 * @return The data point status code.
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
	 * Returns the data point status message.
	 * 
	 * @return The data point status message.
	 */
	public String getMessage() {
		return message;
	}
	
}
