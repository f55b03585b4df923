package com.android.com.digi.connector.core.facilities.messaging;

import java.io.InputStream;

/**
 * This is the interface used for sending/receiving the data
 * between a messaging service and the messaging facility.
 */
interface MessagingServiceCallback {
	
	/**
	 * Called by the messaging service when a chunk has been received for the current transaction/communication.
	 * 
	 * @param id ID of the current transaction.
	 * @param isRequest isRequest to process.
	 * @param data Data of the chunk
	 * @param endOfMsg true, if this is the last chunk.
	 */
	public void handleNewChunk(int id, boolean isRequest, byte[] data, boolean endOfMsg);
	
	/**
	 * Called by the messaging service when an error happened during a transaction.
	 */
	public void handleError(int id, boolean isRead, boolean sender, String message);
	
	/**
	 * Called by the messaging service when a data send has been completed.
	 */
	public void handleSendCompleted(int id, boolean isRequest, InputStream source);

}
