/*
 * Names the protocol's flag bits as singleton instances with descriptions, indexed by numeric ID
 * in a static Hashtable. The IDs are distinct powers of two, equal to the bit values the message
 * factory ORs into byte 1 of a message.
 */
package com.android.com.digi.connector.core.facilities.messaging;

import java.util.Hashtable;

/**
 * Enumeration class for flags.
 */
public class MessagingFacilityFlag {

	/* Flag identifiers */
	public static final int FLAG_ID_NONE = 0x00;		// No flags
	public static final int FLAG_ID_REQUEST = 0x01;	// Message is a request
	public static final int FLAG_ID_LAST = 0x02;		// Last data chunk
	public static final int FLAG_ID_SENDER = 0x04;	// Error from message sender
	
	/** No optional flags. */
	public static final MessagingFacilityFlag FLAGS_NONE = new MessagingFacilityFlag((short)FLAG_ID_NONE, "No flags");
	
	/** Message is a request. */
	public static final MessagingFacilityFlag FLAGS_REQUEST = new MessagingFacilityFlag((short)FLAG_ID_REQUEST, "Message is a request");
	
	/** Last data chunk. */
	public static final MessagingFacilityFlag FLAGS_LAST = new MessagingFacilityFlag((short)FLAG_ID_LAST, "Last data chunk");
	
	/** Error from message sender. */
	public static final MessagingFacilityFlag FLAGS_SENDER = new MessagingFacilityFlag((short)FLAG_ID_SENDER, "Error from message sender");

	private short value;
	private String description;
	
	static private Hashtable lookupTable = new Hashtable();
	
	static {
		// Keys come from the int IDs directly, which equal each instance's getValue.
		lookupTable.put(new Integer(FLAG_ID_NONE), FLAGS_NONE);
		lookupTable.put(new Integer(FLAG_ID_REQUEST), FLAGS_REQUEST);
		lookupTable.put(new Integer(FLAG_ID_LAST), FLAGS_LAST);
		lookupTable.put(new Integer(FLAG_ID_SENDER), FLAGS_SENDER);
	}
	
	private MessagingFacilityFlag(short value, String description) {
		this.value = value;
		this.description = description;
	}
	
	public short getValue() {
		return value;
	}
	
	public String getDescription() {
		return description;
	}
	
	/**
	 * Only exact single values match. A combined flags byte such as 0x03 (request plus last chunk)
	 * or any undefined ID returns null, so combined flags have to be tested bit by bit instead.
	 */
	public static MessagingFacilityFlag getByID(int id) {
		return (MessagingFacilityFlag)lookupTable.get(new Integer(id));
	}
}
