/*
 * Parses a raw EDP frame once, when it is built, into a message type, a payload type and a
 * facility type that callers read back through getters. Both constructors lead into
 * processMessage, which also keeps the whole byte array so the frame can be passed on unchanged or
 * printed as hex. EDPHandler.processData switches on these three values: keep-alives are logged,
 * facility payloads go straight to the matching facility, and everything else is handed to the
 * current connection layer on a new thread.
 */
package com.android.com.digi.connector.core;

import com.android.com.digi.connector.core.utils.ByteUtils;

public class EDPMessage {

	public static final int TYPE_VERSION = 0x0004;
	public static final int TYPE_RX_INTERVAL = 0x0020;
	public static final int TYPE_TX_INTERVAL = 0x0021;
	public static final int TYPE_TIMEOUT_WAIT = 0x0022;
	public static final int TYPE_KEEP_ALIVE = 0x0030;
	public static final int TYPE_KEEP_ALIVE_LN = 0x0000;
	public static final int TYPE_PAYLOAD = 0x0040;
	public static final int TYPE_VERSION_OK = 0x0010;
	public static final int TYPE_VERSION_BAD = 0x0011;
	public static final int TYPE_SERVER_OVERLOAD = 0x0012;
	public static final int TYPE_DEVICE_ID = 0x0081;
	public static final int TYPE_SECURITY_FAILURE = 0x0085;

	// Payload types.
	public static final int TYPE_FACILITY_PAYLOAD = 0x0000;
	public static final int TYPE_VERSION_RESPONSE_PAYLOAD = 0x0001;

	// Facilities.
	public static final int TYPE_FIRMWARE_ACCESS_FACILITY = 0x0070;
	public static final int TYPE_RCI_FACILITY = 0x00a0;
	public static final int TYPE_MESSAGING_FACILITY = 0x00c0;
	public static final int TYPE_CLIENT_LOOPBACK_FACILITY = 0xFF00;
	public static final int TYPE_SERVER_LOOPBACK_FACILITY = 0xFF01;
	public static final int TYPE_CONNECTION_CONTROL_FACILITY = 0xFFFF;

	public static final int MT2_FIXED = 4;

	// Initialization types
	public static final int TYPE_INITIALIZATION_VERSION_OK = 0;
	public static final int TYPE_INITIALIZATION_VERSION_BAD = 1;
	public static final int TYPE_INITIALIZATION_VERSION_SERVER_UNAVAILABLE = 2;

	// Variables.
	private int type;
	/**
	 * Stays -1 when the frame is not a payload or fits none of the payload layouts, so a switch on
	 * it falls to its default branch.
	 */
	private int payloadType = -1;
	private int facilityType = -1;

	// Initialization types.
	private int initializationVersionType;

	private byte[] message;

	// Constructors.
	public EDPMessage(byte[] message) {
		processMessage(message);
	}

	/**
	 * Header bytes come first and payload bytes follow them; e.g. a 2-byte header and a 6-byte
	 * payload give an 8-byte frame that is parsed as if it had been read whole.
	 */
	public EDPMessage(byte[] header, byte[] payload) {
		byte[] message = new byte[header.length + payload.length];
		for (int i = 0; i < header.length; i++)
			message[i] = header[i];
		for (int i = 0; i < payload.length; i++)
			message[i + header.length] = payload[i];
		processMessage(message);
	}

	/**
	 * Process the message to determine the type, the payload type, and the
	 * facility type.
	 * 
	 * @param message The message to process.
	 */
	private void processMessage(byte[] message) {

		this.message = message;

		// Determine the type.
		type = (message[0] << 8) | message[1] & 0x00FF;

		// Determine the payload type.
		if (type == TYPE_PAYLOAD) {
			// Bytes 2 and 3 equal to 0x0001 mark an initialization response. Byte 4 then holds the
			// result.
			if (message[2] == 0x00 && message[3] == 0x01) {
				// Initialization response message.
				if ((message[4] & 0x00FF) == TYPE_SECURITY_FAILURE) {
					payloadType = TYPE_SECURITY_FAILURE;
				} else {
					payloadType = TYPE_VERSION_RESPONSE_PAYLOAD;
					// Keeps the raw signed byte, which callers compare against the
					// TYPE_INITIALIZATION_VERSION_* constants.
					initializationVersionType = message[4];
				}
			} else if ((message[4] & 0x00FF) == TYPE_DEVICE_ID) {
				payloadType = TYPE_DEVICE_ID;
			} else if (message[4] == 0x00 && message[5] == 0x00) {
				// Facility message.
				payloadType = TYPE_FACILITY_PAYLOAD;
				// Built from bytes 6 and 7 as an unsigned 16-bit value; e.g. 0x00 and 0xA0 give
				// 0x00A0, the RCI facility. A frame that reaches this branch must be at least 8
				// bytes long, or indexing throws ArrayIndexOutOfBoundsException.
				facilityType = ((0x00FF & message[6])<<8 | message[7] & 0x00FF);
			}
		}
	}

	// Get methods
	public int getType() {
		return type;
	}

	public int getPayloadType() {
		return payloadType;
	}

	public int getFacilityType() {
		return facilityType;
	}

	public int getInitializationVersionType() {
		return initializationVersionType;
	}

	public byte[] getMessage() {
		return message;	
	}

	public String getHexMessage() {
		return ByteUtils.toHexString(message);
	}
}
