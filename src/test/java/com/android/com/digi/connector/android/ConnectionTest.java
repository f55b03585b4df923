package com.android.com.digi.connector.android;

import com.android.com.digi.connector.core.events.ConnectionEvent;

import org.junit.Test;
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
}
