package com.android.com.digi.connector.core.events;

/**
 * This class represents an RCI event.
 *
 * @see Event
 */
public class RCIEvent extends Event {

	/** Event type that represents a query_state request. */
	public static final int TYPE_QUERY_STATE = 0;

	/** Event type that represents a query_settings request. */
	public static final int TYPE_QUERY_SETTING = 1;

	/** Event type that represents a set_settings request. */
	public static final int TYPE_SET_SETTING = 2;

	/** Event type that represents a set_state request. */
	public static final int TYPE_SET_STATE = 3;

	/** Event type that represents a query_descriptor request. */
	public static final int TYPE_QUERY_DESCRIPTOR = 4;

	/** Event type that represents a do_command request. */
	public static final int TYPE_DO_COMMAND = 5;

	/** Event type that represents a reboot request. */
	public static final int TYPE_REBOOT = 6;

	/** Event type that represents a set_factory_defaults request. */
	public static final int TYPE_SET_FACTORY_DEFAULTS = 7;

	/** Event type that represents a RCI response. */
	public static final int TYPE_RCI_ANSWER = 8;

	/** Event type that represents an RCI error response. */
	public static final int TYPE_RCI_ERROR = 9;

	/** Content of the RCI event type. */
	private static final String TAG_RCI = "RCI"; //$NON-NLS-1$

	/** RCI event type that corresponds to a RCI request or response. */
	private int rciType;

	/** RCI data. */
	private String data;

	/** RCI target. */
	private String target;

	/**
	 * Creates a new {@code RCIEvent} with no data and the given type.
	 *
	 * @param rciType The RCI event type.
	 */
	public RCIEvent(int rciType) {
		// Both target and data are null here. The data-bearing types then log the literal text
		// "null" through string concatenation.
		this(rciType, null, null);
	}

	/**
	 * Creates a new {@code RCIEvent} with the given parameters.
	 *
	 * @param rciType RCI event type.
	 * @param data Data for the event.
	 */
	public RCIEvent(int rciType, String data) {
		// No target is given here, so a TYPE_DO_COMMAND event built with this constructor logs
		// "for target null".
		this(rciType, null, data);
	}

	/**
	 * Creates a new {@code RCIEvent} with the given parameters.
	 *
	 * @param rciType RCI event type.
	 * @param target RCI target.
	 * @param data Data for the event.
	 */
	public RCIEvent(int rciType, String target, String data) {
		super(TYPE_RCI);
		this.rciType = rciType;
		this.target = target;
		this.data = data;
		// Only answers (debug) and errors get an explicit severity. Every
		// request type, from TYPE_QUERY_STATE to TYPE_SET_FACTORY_DEFAULTS, keeps Event's default.
		if (this.rciType == RCIEvent.TYPE_RCI_ANSWER)
			setSeverity(SEVERITY_DEBUG);
		else if (this.rciType == RCIEvent.TYPE_RCI_ERROR)
			setSeverity(SEVERITY_ERROR);
	}

	/*
	* (non-Javadoc)
	*
	* @see com.android.com.digi.connector.core.events.Event#getEventLogString()
	*/
	@Override
	public String getEventLogString() {
		switch (rciType) {
			case TYPE_QUERY_STATE:
				return "Received query state request from server: " + data; //$NON-NLS-1$
			case TYPE_QUERY_SETTING:
				return "Received query setting request from server: " + data; //$NON-NLS-1$
			case TYPE_SET_SETTING:
				return "Received set setting request from server: " + data; //$NON-NLS-1$
			case TYPE_SET_STATE:
				return "Received set state request from server: " + data; //$NON-NLS-1$
			case TYPE_QUERY_DESCRIPTOR:
				return "Received query descriptor request from server: " + data; //$NON-NLS-1$
			case TYPE_DO_COMMAND:
				// Only do_command reads the target field. For every other type, the target is
				// stored but never shown.
				return "Received do command request from server for target " + target + ": " + data; //$NON-NLS-1$ //$NON-NLS-2$
			case TYPE_REBOOT:
				// The reboot and factory-defaults messages ignore data even when it is set.
				return "Received reboot from server."; //$NON-NLS-1$
			case TYPE_SET_FACTORY_DEFAULTS:
				return "Received set factory defaults request from server."; //$NON-NLS-1$
			case TYPE_RCI_ANSWER:
				return "Sending RCI request answer: " + data; //$NON-NLS-1$
			case TYPE_RCI_ERROR:
				return "Error processing RCI request: " + data; //$NON-NLS-1$
			default:
				// Unknown types, meaning any value outside 0 to 9, log an empty string.
				return ""; //$NON-NLS-1$
		}
	}

	/**
	 * Returns the RCI event type.
	 *
	 * @return The RCI event type.
	 *
	 * @see #TYPE_QUERY_STATE
	 * @see #TYPE_QUERY_SETTING
	 * @see #TYPE_SET_SETTING
	 * @see #TYPE_SET_STATE
	 * @see #TYPE_QUERY_DESCRIPTOR
	 * @see #TYPE_DO_COMMAND
	 * @see #TYPE_REBOOT
	 * @see #TYPE_SET_FACTORY_DEFAULTS
	 * @see #TYPE_RCI_ANSWER
	 * @see #TYPE_RCI_ERROR
	 */
	public int getRCIEventType() {
		return rciType;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return super.toString();
	}

	/**
	 * Returns the content of the RCI event type.
	 *
	 * @return The content of the RCI event type.
	 */
	@Override
	public String getEventTypeTag() {
		// Every RCI event shares this tag, so getRCIEventType is what distinguishes requests,
		// answers and errors.
		return TAG_RCI;
	}
}
