/*
 * Byte codes shared by the data service classes: the first byte of each packet, status values for
 * push replies and device responses, parameter IDs, and the charset used for strings.
 */
package com.android.com.digi.connector.core.facilities.messaging;

/**
 * Interface containing all data service constants
 */
public interface DataServiceConstants {

	// Operation codes.
	public final static byte OPCODE_PUT_REQUEST = (byte) 0x00;
	public final static byte OPCODE_PUT_RESPONSE = (byte) 0x01;
	/**
	 * DataService answers any other first byte with an error, and parseStream returns an empty
	 * request for it.
	 */
	public final static byte OPCODE_DEVICE_REQUEST = (byte) 0x02;
	public final static byte OPCODE_DEVICE_RESPONSE = (byte) 0x03;
	
	// Status codes.
	public final static byte STATUS_CODE_SUCCESS = (byte) 0x00;
	public final static byte STATUS_CODE_BAD_REQUEST = (byte) 0x01;
	public final static byte STATUS_CODE_UNAVAILABLE = (byte) 0x02;
	/**
	 * Push and data point events carry this when a transfer fails or its reply cannot be parsed.
	 */
	public final static byte STATUS_CODE_SERVER_ERROR = (byte) 0x03;
	
	// Parameter IDs.
	public final static byte PARAMETER_ID_CONTENT_TYPE = (byte) 0x00;
	public final static byte PARAMETER_ID_ARCHIVE = (byte) 0x01;
	public final static byte PARAMETER_ID_APPEND = (byte) 0x02;
	public final static byte PARAMETER_ID_TRANSIENT = (byte) 0x03;
	
	// Device request status values.
	public final static byte DEVICE_STATUS_SUCCESS = (byte) 0x00;
	/**
	 * Returned when no listener is registered, the listener answers null, or the request is
	 * invalid.
	 */
	public final static byte DEVICE_STATUS_NOT_HANDLED = (byte) 0x01;
	
	// String charset encoding.
	public final static String ENCODING = "ISO-8859-1";
	
}
