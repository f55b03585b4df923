package com.android.com.digi.connector.android;

import com.android.com.digi.connector.core.events.ConnectionEvent;

import org.junit.Test;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import stubs.CloudServer;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTest extends ConnectorTest {

	@Test
	public void connectsStoresAssignedIdAndDisconnects() throws Exception {
		connect();
		assertTrue(connector.isConnected());
		assertEquals(server.deviceId, connector.getDeviceID());
		connector.stop();
		awaitConnection(ConnectionEvent.CONNECTION_DISCONNECTED);
		assertFalse(connector.isConnected());
	}

	@Test
	public void closedConnectionGivesErrorAndReconnects() throws Exception {
		// ConnectorTest turns reconnection off by default, so it must be switched on before
		// connect() creates the connector for a reconnect to follow the error.
		setting("enable_reconnect", "true");
		connect();
		server.closeConnection();
		ConnectionEvent error = awaitConnection(ConnectionEvent.CONNECTION_ERROR);
		assertEquals(ConnectionEvent.ERROR_CONNECTION_LOST, ((ConnectionEvent.ConnectionErrorEvent)error).getConnectionErrorType());
		awaitConnection(ConnectionEvent.CONNECTION_CONNECTED);
		assertTrue(server.awaitDevice(10));
	}

	@Test
	public void silentServerMakesTheSetUpGiveUp() throws Exception {
		// The running server is closed so its port can be bound by a socket that accepts but never
		// answers; both settings are stored before the connector below is created.
		server.close();
		setting("server_keep_alive_time", "5");
		setting("wait_times", "2");
		try (ServerSocket silent = new ServerSocket(CloudServer.PORT, 5, InetAddress.getByName("127.0.0.1"))) {
			connector = new AndroidCloudConnector(context);
			connector.registerEventsListener(listener());
			connector.start();
			Socket accepted = silent.accept();
			awaitConnection(ConnectionEvent.CONNECTION_ERROR);
			awaitConnection(ConnectionEvent.CONNECTION_DISCONNECTED);
			// After the error and the disconnect the connector must no longer report that it is
			// starting.
			assertFalse(connector.isStarting());
			accepted.close();
		}
	}
}
