/*
 * Sends data to the echo service and reassembles incoming chunked messages per transaction. The
 * chunks of a request are collected until the last one arrives, and the whole request is then sent
 * straight back as the reply under the same transaction ID. The chunks of a reply are collected
 * the same way, and the finished reply is queued for getNextReply. Requests and replies use
 * separate tables, so the same transaction ID can be in progress in both directions.
 */
package com.android.com.digi.connector.core.facilities.messaging;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

class EchoService implements MessagingServiceCallback {

	private Hashtable incomingRequests;
	private Hashtable incomingReplies;
	private Vector replies;
	private MessagingFacility messagingFacility;

	public EchoService(MessagingFacility messagingFacility) {
		incomingRequests = new Hashtable();
		incomingReplies = new Hashtable();
		replies = new Vector();
		this.messagingFacility = messagingFacility;
	}

	public int sendData(byte[] data) {
		// Target 0 is the echo service
		return messagingFacility.sendRequest(MessagingFacilityService.ECHO_SERVICE_ID, new ByteArrayInputStream(data), data.length);
	}

	/**
	 * Returns replies oldest first; if the queue is empty, elementAt(0) throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public byte[] getNextReply() {
		byte[] element = (byte[]) replies.elementAt(0);
		replies.removeElementAt(0);
		return element;
	}

	@Override
	public void handleNewChunk(int transactionId, boolean isRequest, byte[] data, boolean last) {
		ByteArrayOutputStream baos = null;
		// baos stays null unless a new buffer is created here, and the next block then fetches the
		// existing buffer instead. Example: request chunks "ab" and "cd", with last set on the
		// second, are echoed back as "abcd" with length 4.
		if (isRequest && incomingRequests.containsKey(new Integer(transactionId)) == false) {
			baos = new ByteArrayOutputStream();
			incomingRequests.put(new Integer(transactionId), baos);
		} else if (isRequest == false && incomingReplies.containsKey(new Integer(transactionId)) == false) {
			baos = new ByteArrayOutputStream();
			incomingReplies.put(new Integer(transactionId), baos);
		}
		if (baos == null) {
			if (isRequest) {
				baos = (ByteArrayOutputStream) incomingRequests.get(new Integer(transactionId));
			} else {
				baos = (ByteArrayOutputStream) incomingReplies.get(new Integer(transactionId));
			}
		}
		try {
			baos.write(data);
		} catch (IOException e) {
			// this is impossible.
		}
		// The entry is removed before the bytes are used, so a later chunk with the same ID starts
		// a new message.
		if (last) {
			if (isRequest) {
				incomingRequests.remove(new Integer(transactionId));
				ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
				messagingFacility.sendReply(MessagingFacilityService.ECHO_SERVICE_ID, transactionId, bais, baos.size());
			} else {
				incomingReplies.remove(new Integer(transactionId));
				replies.addElement(baos.toByteArray());
			}
		}
	}

	@Override
	public void handleError(int transactionId, boolean isRequest, boolean fromClientMessage, String description) {
		// Partial buffers are dropped only for errors on incoming messages; other errors leave
		// both tables as they are.
		if (fromClientMessage) {
			if (isRequest) {
				incomingRequests.remove(new Integer(transactionId));
			} else {
				incomingReplies.remove(new Integer(transactionId));
			}
		}
	}

	@Override
	public void handleSendCompleted(int transactionId, boolean isRequest, InputStream inputStream) {
	}

	/**
	 * The queue of finished replies is left untouched.
	 */
	void clearRequestsAndReplies() {
		incomingRequests.clear();
		incomingReplies.clear();
	}

}
