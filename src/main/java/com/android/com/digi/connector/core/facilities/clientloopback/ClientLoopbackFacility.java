package com.android.com.digi.connector.core.facilities.clientloopback;

import com.android.com.digi.connector.core.EDPHandler;
import com.android.com.digi.connector.core.EDPMessage;
import com.android.com.digi.connector.core.facilities.Facility;
import com.android.com.digi.connector.core.facilities.MessageImpl;
import com.android.com.digi.connector.core.log.Logger;
import com.android.com.digi.connector.core.utils.HexUtils;

/**
 * This class represents the Client Loopback Facility.
 * 
 * <p>Any data received through this facility is logged and sent back
 * unchanged to the cloud through the same facility.</p>
 */
public class ClientLoopbackFacility extends Facility {

	/**
	 * Instantiates a new {@code ClientLoopbackFacility} with the given Digi 
	 * Connector EDP handler.
	 * 
	 * @param handler
	 *            The EDP handler that handle this facility.
	 */
	public ClientLoopbackFacility(EDPHandler handler) {
		// The writer stamps this facility code into the header of every echoed message.
		super(handler, EDPMessage.TYPE_CLIENT_LOOPBACK_FACILITY);
	}
	
	protected void processMessageData(byte[] messageData) {
		Logger.logSystemInfo(handler.getConnector().getLogger(), "Received client loopback facility data: " + 
				HexUtils.byteArrayToHexString(messageData));
		// The received payload array is wrapped without copying and sent straight back, so the
		// echo leaves on the same facility code it arrived on.
		MessageImpl msg = new MessageImpl(messageData);
		messageWriter.writeMessage(msg);
	}
	
	public void stopFacility() {
		// Nothing to do:
	}
}
