package com.android.com.digi.connector.core.layers;

import com.android.com.digi.connector.core.EDPMessage;

/**
 * The layer that runs the session on an open socket.
 */
public interface ConnectionLayer {

	/**
	 * Sets the session up, on the thread that opened the socket.
	 */
	void sessionInitalization() throws Exception;

	/**
	 * Takes a message that is neither a keep-alive nor a facility message. Called on a new
	 * thread for each message.
	 */
	void handleMessage(EDPMessage message);
}
