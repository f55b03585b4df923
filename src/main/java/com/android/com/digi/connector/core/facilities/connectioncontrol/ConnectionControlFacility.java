package com.android.com.digi.connector.core.facilities.connectioncontrol;

import com.android.com.digi.connector.core.EDPHandler;
import com.android.com.digi.connector.core.EDPMessage;
import com.android.com.digi.connector.core.RestrictionLevel;
import com.android.com.digi.connector.core.facilities.Facility;
import com.android.com.digi.connector.core.facilities.MessageImpl;
import com.android.com.digi.connector.core.network.INetworkImplementation;
import com.android.com.digi.connector.core.network.IPAddress;
import com.android.com.digi.connector.core.utils.ByteUtils;

/**
 * This class represents the Connection Control Facility for the Connector 
 * components when the EDP is implemented.
 * 
 * <p>The Connection Control facility handles disconnection, redirection,
 * reboot and restriction level requests from the cloud, and sends connection
 * and redirect reports to the cloud.</p>
 * 
 * <p>The connection redirection message consists of:</p>
 * <pre>
 * [ConnectionControl: OPCODE(1byte)|NUM_URLS(1byte)|URL1_LENGTH(2bytes)|URL1|URL2_LENGTH(2bytes)|URL2]
 * </pre>
 * 
 * <p>The Connection Report is a message sent from the connector (or device) to 
 * the cloud and is comprised of information about the connector: client-type, 
 * network type and associated information. The connection report is in the form:</p>
 * 
 * <pre>
 * ConnectionReport: [OPCODE(1byte)|CLIENT-TYPE(1byte)|IP_ADDRESS(16bytes)|CONNECTION-TYPE(1byte)|CONNECTION-INFORMATION]
 * </pre>
 * 
 * <p>The local IPv4 address is reported as an IPv4-mapped IPv6 address. The
 * information related to the connection type being established can be one of:</p>
 * 
 * <ul>
 * 	<li>PPP: [LINK-SPEED(4bytes)|PHONE-NUMBER|0x00]</li>
 * 	<li>Ethernet: [MAC-ADDRESS(6bytes)]</li>
 * </ul>
 * 
 * 
 */
public class ConnectionControlFacility extends Facility implements ConnectionControlConstants {

	/**
	 * Instantiates a new {@code ConnectionControlFacility} with the given 
	 * Digi Connector EDP handler.
	 * 
	 * @param handler
	 *            The EDP handler that handle this facility.
	 */
	public ConnectionControlFacility(EDPHandler handler) {
		super(handler, EDPMessage.TYPE_CONNECTION_CONTROL_FACILITY);
	}

	/**
	 * Sends a connection report message through this facility.
	 */
	public void sendConnectionReportMessage() {
		MessageImpl msg = new MessageImpl(getConnectionReport());
		messageWriter.writeMessage(msg);
	}

	/**
	 * Sends a redirect report message through this facility.
	 */
	public void sendRedirectReportMessage(ConnectionRedirectRequest cr) {
		MessageImpl msg = new MessageImpl(getRedirectReport(cr));
		messageWriter.writeMessage(msg);
	}
	
	protected void processMessageData(byte[] data) {
		// If there is no opcode (+1) then the message is invalid:
		if (data.length < OPCODE_LENGTH)
			return;

		// Get the message type and process accordingly:
		int opcode = data[OPCODE_OFFSET];
		// The opcode is a signed byte, so values above 0x7F become negative and fall to default.
		// Every unlisted opcode is ignored.
		switch (opcode) {
		case OPCODE_DISCONNECT:
			// A disconnect request is handled as a stop followed by reconnect, not a plain stop.
			handler.stop();
			handler.reconnect();
			break;

		case OPCODE_REDIRECT_NEW_DESTINATION:
			handleRedirectMessage(data);
			break;

		case OPCODE_REBOOT:
			handler.getConnector().getSystemManager().reboot();
			break;

		case OPCODE_RESTRICTION_NOTIFICATION:
			handleRestrictionLevelMessage(data);
			break;
		default:
			break;
		}
	}

	public void stopFacility() {
		// Nothing to do:
	}

	private byte[] getConnectionReport() {
		// Retrieve the active connection type:
		int linkType = handler.getConnector().getNetworkManager().getActiveNetwork();
		
		// Check if an interface is configured. If not interface, an ethernet connection
		// is to be returned.
		int len = CONNECTION_INFORMATION_OFFSET;
		
		byte[] ipAddress = new byte[IP_LENGTH];
		ipAddress[10] = (byte) 0xFF;
		ipAddress[11] = (byte) 0xFF;
		if (handler.getConnector().getNetworkManager().getLocalIpAddress() == null) {
			// With no local address the last four bytes stay zero, reported as ::ffff:0.0.0.0.
			byte[] fillIp = new byte[4];
			System.arraycopy(fillIp, 0, ipAddress, 12, 4);
		} else {
			IPAddress ipa = new IPAddress(handler.getConnector().getNetworkManager().getLocalIpAddress());
			System.arraycopy(ipa.getIpAddress(), 0, ipAddress, 12, 4);
		}
		// The phone number is read before sizing because its length sets the PPP buffer size.
		byte[] phoneNumber = handler.getConnector().getNetworkManager().getPPPPhoneNumber();
		// Ethernet and Wi-Fi are reported as Ethernet, mobile as PPP, and an unknown network is not
		// reported.
		switch (linkType) {
			case INetworkImplementation.ETH_TYPE:
			case INetworkImplementation.WIFI_TYPE:
				// An Ethernet report is 19 + 6 = 25 bytes.
				len += MAC_ADDRESS_LENGTH;
				break;
			case INetworkImplementation.MOBILE_TYPE:
				// A PPP report is 19 + 4 link-speed bytes + the phone number + 1 terminating zero.
				// For example, a 10-digit number gives 34 bytes.
				len += PPP_LINK_SPEED_LENGHT + phoneNumber.length + 1;
				break;
			case INetworkImplementation.UNKNOWN_TYPE:
				return null;
		}
		byte[] data = new byte[len];

		int offset = 0;
		data[offset] = OPCODE_CONNECTION_REPORT;
		offset += OPCODE_LENGTH;
		// A simulator is reported as such even if it could reboot. Reboot capability only matters
		// for real devices.
		if (handler.getConnector().getSystemManager().isSimulator())
			data[offset] = CLIENT_TYPE_SIMULATOR;
		else {
			if (handler.getConnector().getSystemManager().canReboot()) 
				data[offset] = CLIENT_TYPE_REBOOTABLE_DEVICE;
			else
				data[offset] = CLIENT_TYPE_DEVICE;
		}
		offset += CLIENT_TYPE_LENGTH;

		System.arraycopy(ipAddress, 0, data, offset, IP_LENGTH);
		offset += IP_LENGTH;

		switch (linkType) {
			case INetworkImplementation.ETH_TYPE:
			case INetworkImplementation.WIFI_TYPE:
				data[offset] = CONNECTION_TYPE_ETHERNET;
				offset += CONNECTION_TYPE_LENGTH;
				System.arraycopy(handler.getConnector().getNetworkManager().getPrimaryMac().getMacAddress(), 0, data, offset, MAC_ADDRESS_LENGTH);
				break;
			case INetworkImplementation.MOBILE_TYPE:
				data[offset] = CONNECTION_TYPE_PPP;
				offset += CONNECTION_TYPE_LENGTH;
				System.arraycopy(handler.getConnector().getNetworkManager().getPPPLinkSpeed(), 0, data, offset, PPP_LINK_SPEED_LENGHT);
				offset += PPP_LINK_SPEED_LENGHT;
				System.arraycopy(phoneNumber, 0, data, offset, phoneNumber.length);
				offset += phoneNumber.length;
				// This is the terminating zero after the phone number. The buffer is already
				// zeroed, so the copy writes a zero.
				System.arraycopy(new byte[1], 0, data, offset, 1);
				break;
			case INetworkImplementation.UNKNOWN_TYPE:
				data[offset] = CONNECTION_TYPE_UNKNOWN;
				break;
		}
		return data;
	}

	private byte[] getRedirectReport(ConnectionRedirectRequest cr) {
		// 1 + 1 + 1 + 1 = 4 bytes: opcode, report code, message length byte and URL length byte.
		int len = REPORT_CODE_OFFSET + REPORT_CODE_LENGTH + REPORT_MESSAGE_LENGTH_LENGTH + REDIRECT_REPORT_URL_LENGTH;

		// No redirection request: report that it was not redirected.
		if (cr == null) {
			byte[] data = new byte[len];
			data[0] = OPCODE_REDIRECT_REPORT;
			data[1] = REPORT_NOT_REDIRECTED;
			data[2] = 0;
			data[3] = 0;
			return data;
		}

		byte[] msgBytes = null;
		// Lengths come from String.length(), but the copied bytes come from getBytes(). The two
		// agree only when every character encodes to one byte.
		if (cr.gotRedirected()) {
			len += cr.getRedirectURL().length();
		}
		if (cr.getRedirectMessage() != null) {
			len += cr.getRedirectMessage().length();
		}

		byte[] data = new byte[len];
		int index = 0;
		// Report layout: opcode, report code, message length, message, URL length, URL.
		data[index++] = OPCODE_REDIRECT_REPORT;
		if (cr.gotRedirected()) {
			// redirection success
			data[index++] = REPORT_REDIRECTION_SUCCESS;
			if (cr.getRedirectMessage() != null) {
				// Only one length byte is written, so messages of up to 255 characters are
				// expected.
				data[index++] = (byte) cr.getRedirectMessage().length();
				msgBytes = cr.getRedirectMessage().getBytes();
				System.arraycopy(msgBytes, 0, data, index, cr.getRedirectMessage().length());
				index += cr.getRedirectMessage().length();
			} else {
				// nil redirection message
				data[index++] = 0;
			}
			// valid url
			data[index++] = (byte) cr.getRedirectURL().length();
			msgBytes = cr.getRedirectURL().getBytes();
			System.arraycopy(msgBytes, 0, data, index, cr.getRedirectURL().length());
			index += cr.getRedirectURL().length();

		} else if (cr.errorRedirecting()) {
			// redirection error
			data[index++] = REPORT_REDIRECT_ERROR;
			if (cr.getRedirectMessage() != null) {
				data[index++] = (byte) cr.getRedirectMessage().length();
				msgBytes = cr.getRedirectMessage().getBytes();
				System.arraycopy(msgBytes, 0, data, index, cr.getRedirectMessage().length());
				index += cr.getRedirectMessage().length();

			} else {
				// nil redirection message
				data[index++] = 0;
			}
			// invalid url
			data[index++] = 0;
		} else {
			// no redirection attempt
			data[index++] = REPORT_NOT_REDIRECTED;
			// With no redirection attempt, both the message length and the URL length are zero.
			data[index++] = 0;
			data[index++] = 0;
		}
		return data;
	}

	private void handleRestrictionLevelMessage(byte[] userData) {
		// At least 2 bytes are needed: the opcode and the level byte.
		if (userData.length <= RESTRICTION_LEVEL_OFFSET)
			return;
		// Get the restriction level to change:
		int level = userData[RESTRICTION_LEVEL_OFFSET];

		// Set the new restriction level:
		RestrictionLevel rLevel = RestrictionLevel.get(level);
		// If the restriction level is not in the enum, the restriction level is unknown.
		if (rLevel != null)
			handler.setConnectorRestrictionLevel(rLevel);
	}

	private void handleRedirectMessage(byte[] userData) {
		String url1 = null;
		String url2 = null;
		byte[] tmpBytes = null;
		int nByte = -1;

		int index = OPCODE_OFFSET + OPCODE_LENGTH;

		// At least 4 bytes are needed: the opcode, the URL count and the 2-byte first URL length.
		if (userData.length < index + REDIRECT_NUM_URL_LENGTH + REDIRECT_URL_LENGTH)
			return;

		int numUrls = userData[index];
		index += REDIRECT_NUM_URL_LENGTH;

		int url1Length = (int) ByteUtils.getMultiByte(userData, index, REDIRECT_URL_LENGTH);
		index += REDIRECT_URL_LENGTH;

		// A first URL that is empty or runs past the data drops the whole request, and the handler
		// is not restarted.
		if (0 >= url1Length || url1Length > userData.length - index)
			return;
		// Retrieve the URL:
		tmpBytes = new byte[url1Length];
		System.arraycopy(userData, index, tmpBytes, 0, url1Length);
		// Decoded with the platform default charset.
		url1 = new String(tmpBytes);
		index += url1Length;

		// The second URL is read only when the count exceeds 1, and further URLs are ignored. A
		// truncated second length or URL drops the whole request. A zero length leaves url2 null,
		// so getNumberOfUrls reports 1.
		if (numUrls > 1) {
			if (userData.length - index < REDIRECT_URL_LENGTH)
				return;
			nByte = (int) ByteUtils.getMultiByte(userData, index, REDIRECT_URL_LENGTH);
			index += REDIRECT_URL_LENGTH;
			if (nByte > userData.length - index)
				return;
			if (nByte > 0) {
				tmpBytes = new byte[nByte];
				System.arraycopy(userData, index, tmpBytes, 0, nByte);
				url2 = new String(tmpBytes);
			}
		}

		// Build the redirect request and restart the handler with it
		ConnectionRedirectRequest cr = new ConnectionRedirectRequest(url1, url2);
		handler.stop();

		// The request is set between stop and start, so the restart picks it up.
		handler.setRedirectRequest(cr);
		handler.start();
	}
}
