/*
 * Names the echo, data and file system service identifiers as singleton instances, indexed by ID
 * in a static Hashtable for lookup. The IDs are ints here, but start messages and capabilities
 * lists carry them as two big-endian bytes, so only values up to 0xFFFF survive the wire.
 */
package com.android.com.digi.connector.core.facilities.messaging;

import java.util.Hashtable;

/**
 * Enumeration class for Messaging service identifiers.
 */
public class MessagingFacilityService {
	
	/* Service identifiers */
	public static final int ECHO_SERVICE_ID = 0x00;
	public static final int DATA_SERVICE_ID = 0x01;
	public static final int FILE_SYSTEM_SERVICE_ID = 0x02;
	
	/** Echo messaging service ID. */
	public static final MessagingFacilityService ECHO_SERVICE = new MessagingFacilityService(ECHO_SERVICE_ID);
	
	/** Data messaging service ID. */
	public static final MessagingFacilityService DATA_SERVICE = new MessagingFacilityService(DATA_SERVICE_ID);
	
	/** File System messaging service ID. */
	public static final MessagingFacilityService FILE_SYSTEM_SERVICE = new MessagingFacilityService(FILE_SYSTEM_SERVICE_ID);
	
	private int serviceId;
	
	static private Hashtable lookupTable = new Hashtable();
	
	static {
		lookupTable.put(new Integer(ECHO_SERVICE.getServiceId()), ECHO_SERVICE);
		lookupTable.put(new Integer(DATA_SERVICE.getServiceId()), DATA_SERVICE);
		lookupTable.put(new Integer(FILE_SYSTEM_SERVICE.getServiceId()), FILE_SYSTEM_SERVICE);
	}
	
	private MessagingFacilityService(int serviceId) {
		this.serviceId = serviceId;
	}
	
	public int getServiceId() {
		return serviceId;
	}
	
	/**
	 * Any ID other than 0, 1 or 2 returns null, including service IDs a peer lists that have no
	 * constant here.
	 */
	public static MessagingFacilityService getByID(int id) {
		return (MessagingFacilityService)lookupTable.get(new Integer(id));
	}
}
