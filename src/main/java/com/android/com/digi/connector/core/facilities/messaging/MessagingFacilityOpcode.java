/*
 * Names the protocol's five message opcodes as singleton instances, each with an opcode value and
 * a description, indexed in a static Hashtable. The message factory writes getOpcode() into byte 0
 * of every message it builds. getByOpcode maps a received first byte back to its instance. The
 * private constructor keeps other code from creating further opcodes.
 */
package com.android.com.digi.connector.core.facilities.messaging;

import java.util.Hashtable;

/**
 * Enumeration class for Messaging messages.
 */
public class MessagingFacilityOpcode {
	
	/* Opcode identifiers */	
	public static final int OPCODE_CAPABILITIES_ID = 0x00;
	public static final int OPCODE_START_ID = 0x01;
	public static final int OPCODE_DATA_ID = 0x02;
	public static final int OPCODE_ACK_ID = 0x03;
	public static final int OPCODE_ERROR_ID = 0x04;
	
	/** Device capabilities announcement. */
	public static final MessagingFacilityOpcode OPCODE_CAPABILITIES = new MessagingFacilityOpcode((short)OPCODE_CAPABILITIES_ID, "Capabilities Announcement");
	
	/** Start transaction. */
	public static final MessagingFacilityOpcode OPCODE_START = new MessagingFacilityOpcode((short)OPCODE_START_ID, "Message Start");
	
	/** Data block transaction. */
	public static final MessagingFacilityOpcode OPCODE_DATA = new MessagingFacilityOpcode((short)OPCODE_DATA_ID, "Message Data Block");
	
	/** Acknowledgment. */
	public static final MessagingFacilityOpcode OPCODE_ACK = new MessagingFacilityOpcode((short)OPCODE_ACK_ID, "Message Acknowledgment");
	
	/** Error code. */
	public static final MessagingFacilityOpcode OPCODE_ERROR = new MessagingFacilityOpcode((short)OPCODE_ERROR_ID, "Error");
	

	private short opcode;
	private String description;
	
	/**
	 * Declared after the instances so they are already assigned when the static block below reads
	 * getOpcode() on each, since static initialization runs in textual order.
	 */
	static private Hashtable messageByOpcode = new Hashtable();
	
	static {
		messageByOpcode.put(new Integer(OPCODE_CAPABILITIES.getOpcode()), OPCODE_CAPABILITIES);
		messageByOpcode.put(new Integer(OPCODE_START.getOpcode()), OPCODE_START);
		messageByOpcode.put(new Integer(OPCODE_DATA.getOpcode()), OPCODE_DATA);
		messageByOpcode.put(new Integer(OPCODE_ACK.getOpcode()), OPCODE_ACK);
		messageByOpcode.put(new Integer(OPCODE_ERROR.getOpcode()), OPCODE_ERROR);
	}
	
	private MessagingFacilityOpcode(short opcode, String description) {
		this.opcode = opcode;
		this.description = description;
	}
	
	public short getOpcode() {
		return opcode;
	}
	
	public String getDescription() {
		return description;
	}
	
	/**
	 * The short is widened into an Integer key to match the stored keys. Any value outside
	 * 0x00–0x04 returns null, so an unknown first byte yields no instance.
	 */
	public static MessagingFacilityOpcode getByOpcode(short opcode) {
		return (MessagingFacilityOpcode)messageByOpcode.get(new Integer(opcode));
	}
}
