package com.android.com.digi.connector.core.facilities;

import com.android.com.digi.connector.core.EDPHandler;

/**
 * Facility interface.
 * 
 * All facilities must extend or implement this class.
 */
public abstract class Facility {

	/**
	 * Subclasses reach the connector, its managers and the connection state through this handler.
	 */
	protected EDPHandler handler;
	protected FacilityMessageWriter messageWriter;

	protected int facilityCode;

	/**
	 * Instantiates a new {@code Facility} with the given Digi Connector EDP 
	 * handler and the given facility code.
	 * 
	 * @param handler
	 *            The EDP handler that handle this facility.
	 * @param facilityCode
	 *            The facility code to distinguish this facility from others.
	 */
	public Facility(EDPHandler handler, int facilityCode) {
		this.handler = handler;
		this.facilityCode = facilityCode;
		// The writer gets the same handler and code, so everything sent through writeMessage
		// carries this facility's code in its header.
		messageWriter = new FacilityMessageWriter(handler, facilityCode);
	}

	/**
	 * A message data has been received from the cloud. Called to process the
	 * message. The first 8 bytes (message header) are skipped and the rest is
	 * passed as payload.
	 * 
	 * <p>
	 * {@code Facility} implementations should override
	 * {@link #processMessageData(byte[])} to implement how messages are
	 * processed.
	 * </p>
	 * 
	 * @param messageData
	 *            The message data to be processed.
	 */
	public void handleMessage(byte[] messageData) {
		// Messages shorter than the 8-byte header are dropped silently, so processMessageData
		// never sees them. A message of exactly 8 bytes yields an empty payload.
		if (messageData == null || messageData.length < 8)
			return;
		// The payload is everything after the header. For example, a 12-byte message gives a
		// 4-byte payload holding bytes 8 to 11.
		byte[] payload = new byte[messageData.length - 8];
		for (int i = 0; i < payload.length; i++) {
			payload[i] = messageData[i + 8];
		}
		processMessageData(payload);
	}

	/**
	 * Processes the given message data sent from the cloud.
	 * 
	 * <p>
	 * {@code Facility} implementations should override this method to implement
	 * how messages are processed. The message data is not parsed so is up to
	 * the derived facility implementation to do so.
	 * </p>
	 * 
	 * @param messageData
	 *            The message data sent from the cloud to be processed.
	 */
	protected abstract void processMessageData(byte[] messageData);

	/**
	 * The facility shall be stopped.
	 * 
	 * <p>
	 * {@code Facility} implementations should override this method to clean any
	 * used resources when the facility is stopped.
	 * </p>
	 */
	public abstract void stopFacility();

	/**
	 * Sends the given message.
	 * 
	 * @param message
	 *            The message to send.
	 */
	public void writeMessage(MessageImpl message) {
		messageWriter.writeMessage(message);
	}

	/**
	 * Returns the EDP handler that handles this {@code Facility}.
	 * 
	 * @return The {@code EDPHandler} that handles this {@code Facility}.
	 */
	public EDPHandler getHandler() {
		return handler;
	}
}
