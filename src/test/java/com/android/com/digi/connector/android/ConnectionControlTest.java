/*
 * Robolectric tests that connect the connector to a stub cloud server and check connection
 * control. They cover the fields of the connection report, reconnection after a server disconnect,
 * and redirects to another server with fallback. They also cover reboot and restriction requests.
 * The tests rely on the base class's connect and awaitConnection helpers and its server, events
 * and context fields.
 */
package com.android.com.digi.connector.android;

import android.Manifest;
import android.content.Context;
import android.os.PowerManager;

import com.android.com.digi.connector.android.utils.NetworkUtils;
import com.android.com.digi.connector.core.RestrictionLevel;
import com.android.com.digi.connector.core.events.ConnectionEvent;
import com.android.com.digi.connector.core.network.IPAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.Arrays;

import stubs.CloudServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ConnectionControlTest extends ConnectorTest {

	@Test
	public void connectionReportCarriesClientTypeAndAddress() throws Exception {
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.REBOOT);
		connect();
		byte[] report = server.nextMessage(CloudServer.CONNECTION_CONTROL);
		// The first byte must be 5, and the second must be 0 on an emulator build (PRODUCT
		// containing "sdk"), otherwise 2.
		assertEquals(5, report[0]);
		assertEquals(android.os.Build.PRODUCT.contains("sdk") ? 0 : 2, report[1]);
		String ip = NetworkUtils.getLocalIpAddress();
		// Bytes 14 to 17 hold the IPv4 address; with no local address the test expects four zero
		// bytes.
		byte[] expected = ip == null ? new byte[4] : new IPAddress(ip).getIpAddress();
		assertArrayEquals(expected, Arrays.copyOfRange(report, 14, 18));
		assertEquals(2, report[18]);
	}

	@Test
	public void disconnectReconnectsOnlyWhenEnabled() throws Exception {
		setting("enable_reconnect", "true");
		connect();
		server.disconnect();
		awaitConnection(ConnectionEvent.CONNECTION_DISCONNECTED);
		awaitConnection(ConnectionEvent.CONNECTION_CONNECTED);
		connector.getPreferencesManager().setReconnectEnabled(false);
		server.disconnect();
		awaitConnection(ConnectionEvent.CONNECTION_DISCONNECTED);
		// Waits 8 s so that any reconnect attempt would have begun before the checks.
		Thread.sleep(8000);
		assertFalse(connector.isConnected());
		assertFalse(connector.isStarting());
	}

	@Test
	public void redirectConnectsThereOrFallsBack() throws Exception {
		CloudServer other = new CloudServer("127.0.0.2", folder.newFolder("other")).start(null, null);
		try {
			connect();
			server.nextMessage(CloudServer.CONNECTION_CONTROL);
			// The first message is skipped; the second must be exactly 4, 0, 0, 0 before any
			// redirect.
			assertArrayEquals(new byte[] {4, 0, 0, 0}, server.nextMessage(CloudServer.CONNECTION_CONTROL));
			server.redirect("127.0.0.2");
			assertTrue(other.awaitDevice(20));
			other.nextMessage(CloudServer.CONNECTION_CONTROL);
			byte[] report = other.nextMessage(CloudServer.CONNECTION_CONTROL);
			// On the redirected server, byte 1 of the report is 1 and the text ends with the
			// address it was redirected to.
			assertEquals(1, report[1]);
			assertTrue(new String(report).endsWith("127.0.0.2"));

			other.redirect("127.0.0.3");
			assertTrue(server.awaitDevice(20));
			server.nextMessage(CloudServer.CONNECTION_CONTROL);
			assertEquals(2, server.nextMessage(CloudServer.CONNECTION_CONTROL)[1]);
		} finally {
			other.close();
		}
	}

	@Test
	public void redirectStopsWhenTheSettingsAddressFailsToo() throws Exception {
		connect();
		// The settings address is changed before the redirect, so neither the redirect target nor
		// the fallback has a server started here.
		connector.getPreferencesManager().setURLString("127.0.0.4");
		server.redirect("127.0.0.3");
		awaitConnection(ConnectionEvent.CONNECTION_ERROR);
		// Checks that, 3 s after the awaited error, the event list holds no CONNECTION_ERROR entry
		// and the connector is neither connected nor starting.
		Thread.sleep(3000);
		assertEquals(0, events.stream().filter(e -> e instanceof ConnectionEvent
				&& ((ConnectionEvent)e).getConnectionEventType() == ConnectionEvent.CONNECTION_ERROR).count());
		assertFalse(connector.isConnected() || connector.isStarting());
	}

	@Test
	public void rebootAndRestrictionLevel() throws Exception {
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.REBOOT);
		connect();
		// No restriction level is set before the server sends one.
		assertNull(connector.getRestrictionLevel());
		server.restrict(2);
		server.reboot();
		PowerManager power = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
		// Polls every 100 ms for up to 10 s until the shadow power manager records a reboot.
		long deadline = System.currentTimeMillis() + 10000;
		while (Shadows.shadowOf(power).getTimesRebooted() == 0 && System.currentTimeMillis() < deadline)
			Thread.sleep(100);
		assertEquals(1, Shadows.shadowOf(power).getTimesRebooted());
		// The restriction level 2 sent by the server must be reported as UNTRUSTED.
		assertEquals(RestrictionLevel.UNTRUSTED, connector.getRestrictionLevel());
	}
}
