package com.android.com.digi.connector.core.events;

import com.android.com.digi.connector.core.utils.DateUtils;

import java.util.Date;

/**
 * Abstract class of the hierarchy representing any event of the Cloud 
 * Connector.
 */
public abstract class Event {
	
	// Constants.
	/** Event severity representing info events. */
	public static final int SEVERITY_INFO = 0;
	/** Event severity representing debug events. */
	public static final int SEVERITY_DEBUG = 1;
	/** Event severity representing error events. */
	public static final int SEVERITY_ERROR = 2;
	
	/** Event type representing firmware events. */
	public static final int TYPE_FIRMWARE = 0;
	/** Event type representing connection events. */
	public static final int TYPE_CONNECTION = 1;
	/** Event type representing data push events. */
	public static final int TYPE_DATA_PUSH = 2;
	/** Event type representing RCI events. */
	public static final int TYPE_RCI = 3;
	/** Event type representing file system events. */
	public static final int TYPE_FILE_SYSTEM = 4;
	/** Event type representing device request events. */
	public static final int TYPE_DEVICE_REQUEST = 5;
	/** Event type representing data point events. */
	public static final int TYPE_DATA_POINT = 6;
	
	/**
	 * Severity tags written by toString. A severity outside 0 to 2 gets no tag at all.
	 */
	public static final String TAG_ERROR	= "[ERROR]";
	public static final String TAG_INFO	= "[INFO]";
	public static final String TAG_DEBUG	= "[DEBUG]";
	
	// Variables.
	/** Event severity. */
	protected int severity;
	/** Event type. */
	protected int type;
	/** Event creation date. */
	protected Date date;
	
	/**
	 * Constructor.
	 * 
	 * @param type Event type.
	 * @param severity Event severity.
	 * 
	 * @see #TYPE_FIRMWARE
	 * @see #TYPE_CONNECTION
	 * @see #TYPE_DATA_PUSH
	 * @see #TYPE_RCI
	 * @see #TYPE_FILE_SYSTEM
	 * @see #TYPE_DEVICE_REQUEST
	 * @see #TYPE_DATA_POINT
	 * 
	 * @see #SEVERITY_INFO
	 * @see #SEVERITY_DEBUG
	 * @see #SEVERITY_ERROR
	 */
	public Event(int type, int severity) {
		this.type = type;
		this.severity = severity;
		// The date is taken when the event is built, so toString shows the creation time rather
		// than the time the event is logged.
		this.date = new Date();
	}
	
	/**
	 * Constructor. 
	 * 
	 * <p>The created event will have info severity.</p>
	 * 
	 * @param type Event type.
	 * 
	 * @see #TYPE_FIRMWARE
	 * @see #TYPE_CONNECTION
	 * @see #TYPE_DATA_PUSH
	 * @see #TYPE_RCI
	 * @see #TYPE_FILE_SYSTEM
	 * @see #TYPE_DEVICE_REQUEST
	 * @see #TYPE_DATA_POINT
	 * 
	 * @see #SEVERITY_INFO
	 */
	public Event(int type) {
		// Every subclass uses this constructor. Those reporting failures raise the severity
		// afterwards with setSeverity.
		this(type, SEVERITY_INFO);
	}
	
	/**
	 * Returns the event type.
	 * 
	 * @return The event type.
	 * 
	 * @see #TYPE_FIRMWARE
	 * @see #TYPE_CONNECTION
	 * @see #TYPE_DATA_PUSH
	 * @see #TYPE_RCI
	 * @see #TYPE_FILE_SYSTEM
	 * @see #TYPE_DEVICE_REQUEST
	 * @see #TYPE_DATA_POINT
	 */
	public int getEventType() {
		return type;
	}
	
	/**
	 * Returns the event severity.
	 * 
	 * @return The event severity.
	 * 
	 * @see #SEVERITY_INFO
	 * @see #SEVERITY_DEBUG
	 * @see #SEVERITY_ERROR
	 */
	public int getEventSeverity() {
		return severity;
	}
	
	/**
	 * Changes the event severity.
	 * 
	 * @param severity The new event severity.
	 * 
	 * @see #SEVERITY_INFO
	 * @see #SEVERITY_DEBUG
	 * @see #SEVERITY_ERROR
	 */
	public void setSeverity(int severity) {
		// No range check is done. A value other than the SEVERITY_* constants is stored and later
		// prints no severity tag.
		this.severity = severity;
	}
	
	/**
	 * Returns the event log string.
	 * 
	 * @return The event log string.
	 */
	public abstract String getEventLogString();
	
	/**
	 * Returns the event type tag.
	 * 
	 * @return The event type tag.
	 */
	public abstract String getEventTypeTag();
	
	@Override
	public String toString() {
		String eventMessage = "";
		
		// Add creation date and time.
		eventMessage = "["+DateUtils.getDateString(date)+"]";
		
		// Add severity tag.
		switch(severity) {
		case SEVERITY_INFO:
			eventMessage+=TAG_INFO;
			break;
		case SEVERITY_DEBUG:
			eventMessage+=TAG_DEBUG;
			break;
		case SEVERITY_ERROR:
			eventMessage+=TAG_ERROR;
			break;
		}
		
		// Add event type/tag.
		eventMessage+="["+getEventTypeTag()+"]";
		
		// Add event specific log string.
		eventMessage+=getEventLogString();
		
		return eventMessage;
	}
	
}
