package com.android.com.digi.connector.core.facilities;

import com.android.com.digi.connector.core.EDPHandler;
import com.android.com.digi.connector.core.utils.ByteUtils;

/**
 * Writer class to handle the request to send an outgoing message to 
 * the cloud via a facility.
 * 
 * <p>This writer class is used by a facility to send data to the
 * cloud through the specific facility.</p>
 * 
 * <pre>
 * [MSG_TYPE(2bytes)|DATA_LENGTH(2bytes)|FACILITY_CODE(4bytes)|DATA]
 * </pre>
 * 
 * <p>The facility code depends on the facility that is sending the message.
 * Every data sent through this writer will have this facility code on it.</p>

 */
public class FacilityMessageWriter {
	
	/* Constants */
	protected static final int MT_PAYLOAD = 0x0040;

	private EDPHandler handler;
	protected int facilityCode;
	
	/**
	 * Instantiates a new {@code FacilityMessageWriter} for the given EDP handler
	 * and facility code.
	 * 
	 * @param handler
	 *            The EDP handler the writer will be attached to.
	 * @param facilityCode
	 *            The facility code this writer will be used for.
	 */
	public FacilityMessageWriter(EDPHandler handler, int facilityCode){
		this.handler = handler;
		this.facilityCode = facilityCode;
	}

	/**
	 * Generates the full payload message from the given message data adding
	 * the corresponding information (message type, length, facility code, etc.).
	 * 
	 * @param data
	 *            The message data to construct.
	 * 
	 * @return The full message constructed.
	 */
	public byte[] generatePayloadMessage(Message data){
		// Example: 5 data bytes give a 13-byte array. The length field holds 9, because it counts
		// the facility code and the data but not the type and length fields.
		int length = data.getLength();
		byte[] fullMessageData = new byte[length + 8];
		// The message type is written high byte first, the same order as the length field.
		fullMessageData[0] = (byte) (MT_PAYLOAD >> 8);
		fullMessageData[1] = (byte) MT_PAYLOAD;
		
		//LENGTH
		fullMessageData[2] = (byte) ((length + 4) >> 8);
		// The length field is two bytes, big-endian, so length + 4 must fit in 16 bits. That means
		// data of at most 65531 bytes.
		fullMessageData[3] = (byte) (length + 4);
		
		//FACILITY-CODE
		System.arraycopy(ByteUtils.intToByteArray(facilityCode), 0, fullMessageData, 4, 4);
		
		//DATA
		System.arraycopy(data.getData(), 0, fullMessageData, 8, length);
		
		return fullMessageData;
	}
	
	/**
	 * Sends the given message to the cloud.
	 * 
	 * @param message
	 *            The message to send.
	 */
	public void writeMessage(Message message){
		writeMessage(generatePayloadMessage(message));
	}
	
	/**
	 * Sends the given data to the cloud.
	 * 
	 * @param message
	 *            The data to send.
	 */
	private void writeMessage(byte[] message){
		// When the handler is neither running nor starting, the message is dropped with no error
		// and no queueing. Messages written while the handler is starting are still sent.
		if (handler.isRunning() || handler.isStarting()) {
			handler.writeMessage(message);
		}
	}
}
