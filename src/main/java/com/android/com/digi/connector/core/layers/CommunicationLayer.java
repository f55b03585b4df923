package com.android.com.digi.connector.core.layers;

import com.android.com.digi.connector.core.EDPHandler;
import com.android.com.digi.connector.core.EDPMessage;
import com.android.com.digi.connector.core.events.ConnectionEvent;
import com.android.com.digi.connector.core.log.ConnectorLogger;
import com.android.com.digi.connector.core.log.Logger;
import com.android.com.digi.connector.core.preferences.ConnectorPreferencesManager;
import com.android.com.digi.connector.core.preferences.PreferencesConstants;
import com.android.com.digi.connector.core.utils.ByteUtils;
import com.android.com.digi.connector.core.utils.HexUtils;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The session set-up on a newly opened socket. Every frame is type (2 bytes), payload length
 * (2 bytes) and payload:
 * <ol>
 * <li>the device sends TYPE_VERSION with the 4-byte version MT2_FIXED, and the server answers
 * TYPE_VERSION_OK, TYPE_VERSION_BAD or TYPE_SERVER_OVERLOAD;</li>
 * <li>the device sends TYPE_RX_INTERVAL (server keep-alive time), TYPE_TX_INTERVAL (keep-alive
 * time) and TYPE_TIMEOUT_WAIT (wait times), each a 2-byte number;</li>
 * <li>the device sends its identity in a TYPE_PAYLOAD frame: 0x80, the device ID length (1 byte:
 * 0 when the server is to assign one, else 16) and bytes, the vendor ID length (1) and bytes, the
 * URL length (2) and bytes, the device type length (2) and bytes, the authorization type (1 byte:
 * 0 none, 1 basic) and the password length (2) and bytes;</li>
 * <li>the server may send 0x81 and a 16-byte device ID, then a 1-byte payload: 0x00 accepted,
 * 0x01 bad version, 0x02 server unavailable or 0x85 security failure;</li>
 * <li>the facilities exchange their start messages, and the messaging capabilities of the server
 * must arrive before the connection is up.</li>
 * </ol>
 * The whole set-up must end within the server keep-alive time times the wait times.
 */
public class CommunicationLayer implements ConnectionLayer {

	private static final int OPCODE_IDENTITY = 0x80;
	private static final int DEVICE_ID_LENGTH = 16;
	private static final int VENDOR_ID_LENGTH = 4;
	private static final long POLL_TIME = 100;

	private final EDPHandler handler;
	private final LinkedBlockingQueue<EDPMessage> replies = new LinkedBlockingQueue<EDPMessage>();
	private long deadline;

	public CommunicationLayer(EDPHandler handler) {
		this.handler = handler;
	}

	@Override
	public void sessionInitalization() throws Exception {
		ConnectorPreferencesManager preferences = handler.getConnector().getPreferencesManager();
		deadline = System.currentTimeMillis() + 1000L * preferences.getServerKeepAliveTime() * preferences.getWaitTimes();

		// Identity settings are checked before anything is sent.
		String deviceID = preferences.getDeviceID();
		byte[] deviceIDBytes = new byte[0];
		if (deviceID != null) {
			deviceIDBytes = deviceIDToBytes(deviceID);
			if (deviceIDBytes == null) {
				fail(ConnectionEvent.ERROR_WRONG_ID, "Invalid device ID: " + deviceID);
				return;
			}
		}
		byte[] vendorID = preferences.getVendorID();
		if (vendorID.length != 0 && vendorID.length != VENDOR_ID_LENGTH) {
			fail(ConnectionEvent.ERROR_INVALID_VENDOR_ID, "Invalid vendor ID: " + HexUtils.byteArrayToHexString(vendorID));
			return;
		}
		String deviceType = preferences.getDeviceType();
		if (deviceType.length() > PreferencesConstants.DEVICE_TYPE_MAXIMUM_LENGTH) {
			fail(ConnectionEvent.ERROR_INVALID_DEVICE_TYPE, "Device type longer than " + PreferencesConstants.DEVICE_TYPE_MAXIMUM_LENGTH);
			return;
		}
		String authorizationType = preferences.getAuthorizationType();
		String password = preferences.getAuthorizationPassword();
		int authorization;
		if (authorizationType.length() == 0 || authorizationType.equalsIgnoreCase(PreferencesConstants.AUTHORIZATION_TYPE_NONE)) {
			authorization = 0;
		} else if (authorizationType.equalsIgnoreCase(PreferencesConstants.AUTHORIZATION_TYPE_BASIC)) {
			authorization = 1;
			if (password.length() == 0) {
				fail(ConnectionEvent.ERROR_INVALID_BASIC_PASSWORD, "Basic authorization needs a password.");
				return;
			}
		} else {
			fail(ConnectionEvent.ERROR_INVALID_AUTHORIZATION_TYPE, "Invalid authorization type: " + authorizationType);
			return;
		}

		// Version.
		write(EDPMessage.TYPE_VERSION, ByteUtils.intToByteArray(EDPMessage.MT2_FIXED));
		EDPMessage reply = nextReply();
		if (reply == null)
			return;
		switch (reply.getType()) {
		case EDPMessage.TYPE_VERSION_OK:
			break;
		case EDPMessage.TYPE_SERVER_OVERLOAD:
			fail(ConnectionEvent.ERROR_SERVER_OVERLOAD, "Server overload.");
			return;
		case EDPMessage.TYPE_VERSION_BAD:
			fail(ConnectionEvent.ERROR_BAD_VERSION, "Bad version.");
			return;
		default:
			fail(ConnectionEvent.ERROR_BAD_VERSION_COM, "Unexpected version reply: " + reply.getHexMessage());
			return;
		}

		// Keep-alive settings.
		write(EDPMessage.TYPE_RX_INTERVAL, shortToBytes(preferences.getServerKeepAliveTime()));
		write(EDPMessage.TYPE_TX_INTERVAL, shortToBytes(preferences.getKeepAliveTime()));
		write(EDPMessage.TYPE_TIMEOUT_WAIT, shortToBytes(preferences.getWaitTimes()));

		// Identity.
		ByteArrayOutputStream identity = new ByteArrayOutputStream();
		identity.write(OPCODE_IDENTITY);
		identity.write(deviceIDBytes.length);
		identity.write(deviceIDBytes);
		identity.write(vendorID.length);
		identity.write(vendorID);
		writeWithLength(identity, preferences.getURL());
		writeWithLength(identity, deviceType.getBytes());
		identity.write(authorization);
		writeWithLength(identity, password.getBytes());
		write(EDPMessage.TYPE_PAYLOAD, identity.toByteArray());

		boolean deviceIDReceived = false;
		while (true) {
			reply = nextReply();
			if (reply == null)
				return;
			if (reply.getPayloadType() == EDPMessage.TYPE_DEVICE_ID) {
				byte[] message = reply.getMessage();
				if (message.length != 5 + DEVICE_ID_LENGTH) {
					fail(ConnectionEvent.ERROR_WRONG_ID, "Wrong device ID from the server: " + reply.getHexMessage());
					return;
				}
				byte[] id = new byte[DEVICE_ID_LENGTH];
				System.arraycopy(message, 5, id, 0, DEVICE_ID_LENGTH);
				preferences.setDeviceID(bytesToDeviceID(id));
				deviceIDReceived = true;
			} else if (reply.getPayloadType() == EDPMessage.TYPE_SECURITY_FAILURE) {
				fail(ConnectionEvent.ERROR_SECURITY_FAILURE, "Security failure.");
				return;
			} else if (reply.getPayloadType() == EDPMessage.TYPE_VERSION_RESPONSE_PAYLOAD) {
				int result = reply.getInitializationVersionType();
				if (result == EDPMessage.TYPE_INITIALIZATION_VERSION_OK)
					break;
				if (result == EDPMessage.TYPE_INITIALIZATION_VERSION_BAD)
					fail(ConnectionEvent.ERROR_BAD_VERSION, "Bad version.");
				else if (result == EDPMessage.TYPE_INITIALIZATION_VERSION_SERVER_UNAVAILABLE)
					fail(ConnectionEvent.ERROR_SERVER_UNAVAILABLE, "Server unavailable.");
				else
					fail(ConnectionEvent.ERROR_BAD_VERSION_COM, "Unexpected initialization reply: " + reply.getHexMessage());
				return;
			} else {
				Logger.logSystemDebug(getLogger(), "Ignored message during set-up: " + reply.getHexMessage());
			}
		}
		if (deviceIDBytes.length == 0 && !deviceIDReceived) {
			fail(ConnectionEvent.ERROR_DEVICE_ID_NOT_RECEIVED, "The server assigned no device ID.");
			return;
		}

		// Facilities.
		handler.getMessagingFacility().sendCapabilitiesMessage();
		while (!handler.capabilitiesMessageReceived()) {
			if (!handler.isStarting())
				return;
			if (System.currentTimeMillis() > deadline) {
				fail(ConnectionEvent.ERROR_CONNECTION_LOST, "The server sent no messaging capabilities.");
				return;
			}
			Thread.sleep(POLL_TIME);
		}
		handler.getFirmwareFacility().sendTargetListMessage();
		handler.getFirmwareFacility().sendFirmwareDownloadStatusMessage();
		handler.getConnectionControlFacility().sendConnectionReportMessage();
		handler.getConnectionControlFacility().sendRedirectReportMessage(handler.getRedirectRequest());
		if (handler.getRCIFacility() != null)
			handler.getRCIFacility().sendCompressionCapabilityMessage();

		if (!handler.isStarting())
			return;
		handler.startFinished();
		handler.startWriteKeepAliveTimer();
		handler.getConnector().notifyEvent(ConnectionEvent.newConnectedEvent());
	}

	@Override
	public void handleMessage(EDPMessage message) {
		replies.add(message);
	}

	/**
	 * Returns the next reply of the server, or {@code null} after the failure has been reported
	 * or when the connection was stopped meanwhile.
	 */
	private EDPMessage nextReply() throws InterruptedException {
		while (handler.isStarting()) {
			EDPMessage reply = replies.poll(POLL_TIME, TimeUnit.MILLISECONDS);
			if (reply != null)
				return reply;
			if (System.currentTimeMillis() > deadline) {
				fail(ConnectionEvent.ERROR_CONNECTION_LOST, "The server did not answer the set-up.");
				return null;
			}
		}
		return null;
	}

	private void fail(int error, String reason) {
		// A connection that was stopped meanwhile is not reported again.
		if (!handler.isStarting())
			return;
		Logger.logSystemError(getLogger(), "Connection set-up failed: " + reason);
		handler.getConnector().notifyEvent(ConnectionEvent.newConnectionErrorEvent(error));
		handler.stop();
		handler.reconnect();
	}

	private void write(int type, byte[] payload) {
		byte[] frame = new byte[4 + payload.length];
		frame[0] = (byte)(type >> 8);
		frame[1] = (byte)type;
		frame[2] = (byte)(payload.length >> 8);
		frame[3] = (byte)payload.length;
		System.arraycopy(payload, 0, frame, 4, payload.length);
		handler.writeMessage(frame);
	}

	private static void writeWithLength(ByteArrayOutputStream out, byte[] data) {
		out.write(data.length >> 8);
		out.write(data.length);
		out.write(data, 0, data.length);
	}

	private static byte[] shortToBytes(int value) {
		return new byte[] {(byte)(value >> 8), (byte)value};
	}

	/**
	 * Converts "XXXXXXXX-XXXXXXXX-XXXXXXXX-XXXXXXXX" into 16 bytes, or returns {@code null}.
	 */
	private static byte[] deviceIDToBytes(String deviceID) {
		String hex = deviceID.replace("-", "");
		if (!hex.matches("[0-9A-Fa-f]{32}"))
			return null;
		return HexUtils.hexStringToByteArray(hex);
	}

	private static String bytesToDeviceID(byte[] id) {
		String hex = ByteUtils.toHexString(id);
		return hex.substring(0, 8) + "-" + hex.substring(8, 16) + "-" + hex.substring(16, 24) + "-" + hex.substring(24);
	}

	private ConnectorLogger getLogger() {
		return handler.getConnector().getLogger();
	}
}
