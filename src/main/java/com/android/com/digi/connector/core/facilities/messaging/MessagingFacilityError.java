/*
 * Defines the messaging protocol's error codes as fixed singleton instances. Each instance pairs a
 * short numeric value with a readable description. A static Hashtable indexes every instance by
 * its value, so a code read from a received message can be mapped back to its instance with
 * getByValue. The constructor is private, so code outside this class cannot create further
 * instances, and instances can be compared with ==. The int ID constants carry the same numbers
 * for places that need a plain number.
 */
package com.android.com.digi.connector.core.facilities.messaging;

import java.util.Hashtable;

/**
 * Enumeration class for Messaging facility error codes.
 */
public class MessagingFacilityError {

	/* Error identifiers */
	public static final int MSG_ERR_NONE_ID					= 0x00;	// "Success"
	/**
	 * The IDs run from 0x00 to 0x0E, so each fits in the single error byte that getErrorMessage
	 * writes. They stay positive when ErrorMessage sign-extends that byte back into a short.
	 */
	public static final int MSG_ERR_FATAL_ID					= 0x01; // "Unspecified error"
	public static final int MSG_ERR_PROTOCOL_SEQUENCE_ID		= 0x02; // "Protocol sequencing error"
	public static final int MSG_ERR_MESSAGE_FORMAT_ID		= 0x03; // "Message format error"
	public static final int MSG_ERR_TRANSACTION_ID			= 0x04; // "Transaction ID in use"
	public static final int MSG_ERR_NO_TRANSACTION_ID		= 0x05; // "Unknown transaction ID"
	public static final int MSG_ERR_COMPRESSION_FAILURE_ID	= 0x06; // "Compression failure"
	public static final int MSG_ERR_DECOMPRESSION_FAILURE_ID	= 0x07; // "Decompression failure"
	public static final int MSG_ERR_MEMORY_ID				= 0x08; // "Memory allocation error"
	public static final int MSG_ERR_SEND_ID					= 0x09; // "Message transmission error"
	public static final int MSG_ERR_CANCEL_ID				= 0x0A; // "Message transmission cancelled"
	public static final int MSG_ERR_WOULDBLOCK_ID			= 0x0B; // "Flow controlled"
	public static final int MSG_ERR_ACK_ID					= 0x0C; // "Error waiting for acknowledgment"
	public static final int MSG_ERR_TIMEOUT_ID				= 0x0D; // "Timeout waiting for response"
	public static final int MSG_ERR_NOT_HANDLED_ID			= 0x0E; // "No service to process message"
	
	/* Error codes */
	/** Success. */
	public static final MessagingFacilityError MSG_ERR_NONE = new MessagingFacilityError((short)MSG_ERR_NONE_ID, "Success");
	
	/** Unspecified error. */
	public static final MessagingFacilityError MSG_ERR_FATAL = new MessagingFacilityError((short)MSG_ERR_FATAL_ID, "Unspecified error");
	
	/** Protocol sequencing error. */
	public static final MessagingFacilityError MSG_ERR_PROTOCOL_SEQUENCE = new MessagingFacilityError((short)MSG_ERR_PROTOCOL_SEQUENCE_ID, "Protocol sequencing error");
	
	/** Message format error. */
	public static final MessagingFacilityError MSG_ERR_MESSAGE_FORMAT = new MessagingFacilityError((short)MSG_ERR_MESSAGE_FORMAT_ID, "Message format error");
	
	/** Transaction ID in use. */
	public static final MessagingFacilityError MSG_ERR_TRANSACTION = new MessagingFacilityError((short)MSG_ERR_TRANSACTION_ID, "Transaction ID in use");
	
	/** Unknown transaction ID. */
	public static final MessagingFacilityError MSG_ERR_NO_TRANSACTION = new MessagingFacilityError((short)MSG_ERR_NO_TRANSACTION_ID, "Unknown transaction ID");
	
	/** Compression failure. */
	public static final MessagingFacilityError MSG_ERR_COMPRESSION_FAILURE = new MessagingFacilityError((short)MSG_ERR_COMPRESSION_FAILURE_ID, "Compression failure");
	
	/** Decompression failure. */
	public static final MessagingFacilityError MSG_ERR_DECOMPRESSION_FAILURE = new MessagingFacilityError((short)MSG_ERR_DECOMPRESSION_FAILURE_ID, "Decompression failure");
	
	/** Memory allocation error. */
	public static final MessagingFacilityError MSG_ERR_MEMORY = new MessagingFacilityError((short)MSG_ERR_MEMORY_ID, "Memory allocation error");
	
	/** Message transmission error. */
	public static final MessagingFacilityError MSG_ERR_SEND = new MessagingFacilityError((short)MSG_ERR_SEND_ID, "Message transmission error");
	
	/** Message transmission cancelled. */
	public static final MessagingFacilityError MSG_ERR_CANCEL = new MessagingFacilityError((short)MSG_ERR_CANCEL_ID, "Message transmission cancelled");
	
	/** Flow controlled. */
	public static final MessagingFacilityError MSG_ERR_WOULDBLOCK = new MessagingFacilityError((short)MSG_ERR_WOULDBLOCK_ID, "Flow controlled");
	
	/** Error waiting for acknowledgment. */
	public static final MessagingFacilityError MSG_ERR_ACK = new MessagingFacilityError((short)MSG_ERR_ACK_ID, "Error waiting for acknowledgment");
	
	/** Timeout waiting for response. */
	public static final MessagingFacilityError MSG_ERR_TIMEOUT = new MessagingFacilityError((short)MSG_ERR_TIMEOUT_ID, "Timeout waiting for response");
	
	/** No service to process message. */
	public static final MessagingFacilityError MSG_ERR_NOT_HANDLED = new MessagingFacilityError((short)MSG_ERR_NOT_HANDLED_ID, "No service to process message");
	

	/**
	 * The code as carried in a message, held as a short so it matches getByValue's parameter and
	 * ErrorMessage.getErrorCode.
	 */
	private short value;
	private String description;
	
	/**
	 * Keys are Integer objects. The table is declared after the instances because static fields
	 * and blocks run in textual order, so the instances already exist when the block below fills
	 * the table.
	 */
	static private Hashtable lookupTable = new Hashtable();
	
	static {
		// If this block ran before the instance fields were assigned, getValue would be called on
		// null and class initialization would fail.
		lookupTable.put(new Integer(MSG_ERR_NONE.getValue()), MSG_ERR_NONE);
		lookupTable.put(new Integer(MSG_ERR_FATAL.getValue()), MSG_ERR_FATAL);
		lookupTable.put(new Integer(MSG_ERR_PROTOCOL_SEQUENCE.getValue()), MSG_ERR_PROTOCOL_SEQUENCE);
		lookupTable.put(new Integer(MSG_ERR_MESSAGE_FORMAT.getValue()), MSG_ERR_MESSAGE_FORMAT);
		lookupTable.put(new Integer(MSG_ERR_TRANSACTION.getValue()), MSG_ERR_TRANSACTION);
		lookupTable.put(new Integer(MSG_ERR_NO_TRANSACTION.getValue()), MSG_ERR_NO_TRANSACTION);
		lookupTable.put(new Integer(MSG_ERR_COMPRESSION_FAILURE.getValue()), MSG_ERR_COMPRESSION_FAILURE);
		lookupTable.put(new Integer(MSG_ERR_DECOMPRESSION_FAILURE.getValue()), MSG_ERR_DECOMPRESSION_FAILURE);
		lookupTable.put(new Integer(MSG_ERR_MEMORY.getValue()), MSG_ERR_MEMORY);
		lookupTable.put(new Integer(MSG_ERR_SEND.getValue()), MSG_ERR_SEND);
		lookupTable.put(new Integer(MSG_ERR_CANCEL.getValue()), MSG_ERR_CANCEL);
		lookupTable.put(new Integer(MSG_ERR_WOULDBLOCK.getValue()), MSG_ERR_WOULDBLOCK);
		lookupTable.put(new Integer(MSG_ERR_ACK.getValue()), MSG_ERR_ACK);
		lookupTable.put(new Integer(MSG_ERR_TIMEOUT.getValue()), MSG_ERR_TIMEOUT);
		lookupTable.put(new Integer(MSG_ERR_NOT_HANDLED.getValue()), MSG_ERR_NOT_HANDLED);
	}
	
	/**
	 * Private, so the fifteen constants above are the only instances made by the shown code.
	 */
	private MessagingFacilityError(short value, String description) {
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
	 * The short is widened into an Integer key to match the Integer keys stored above; a Short key
	 * would never equal them. Any value without a constant, such as 0x0F or a negative code,
	 * returns null.
	 */
	public static MessagingFacilityError getByValue(short value) {
		return (MessagingFacilityError)lookupTable.get(new Integer(value));
	}
}
