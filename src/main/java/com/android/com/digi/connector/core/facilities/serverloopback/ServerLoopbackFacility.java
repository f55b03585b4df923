package com.android.com.digi.connector.core.facilities.serverloopback;

import com.android.com.digi.connector.core.EDPHandler;
import com.android.com.digi.connector.core.EDPMessage;
import com.android.com.digi.connector.core.facilities.Facility;
import com.android.com.digi.connector.core.log.Logger;
import com.android.com.digi.connector.core.utils.HexUtils;

/**
 * This class represents the Server Loopback Facility.
 * 
 * <p>What arrives is the server's loopback of data the device sent, so it is only logged:
 * sending it back would loop.</p>
 */
public class ServerLoopbackFacility extends Facility {

	public ServerLoopbackFacility(EDPHandler handler) {
		super(handler, EDPMessage.TYPE_SERVER_LOOPBACK_FACILITY);
	}

	protected void processMessageData(byte[] messageData) {
		Logger.logSystemInfo(handler.getConnector().getLogger(), "Received server loopback facility data: " + 
				HexUtils.byteArrayToHexString(messageData));
	}

	public void stopFacility() {
		// Nothing to do.
	}
}
