/*
 * Checks how the connector's settings reach the server and the device: a configured value replaced
 * by a stored preference, clamped ranges for keep-alive, wait times and reconnect time, static and
 * network device IDs, IDs built from IMEI and MAC, a log file with event filtering, and the
 * traffic counters. Effects on the server side are checked through serverLine, which waits for
 * matching text printed by CloudServer.
 */
package com.android.com.digi.connector.android;

import com.android.com.digi.connector.android.utils.NetworkUtils;
import com.android.com.digi.connector.core.network.ImeiNumber;
import com.android.com.digi.connector.core.network.MacAddress;
import com.android.com.digi.connector.core.preferences.ConnectorPreferencesManager;
import com.android.com.digi.connector.core.utils.HexUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends ConnectorTest {

	@Test
	public void configResourceThenStoredValueAndRanges() throws Exception {
		connect();
		// With no stored device_type the configured value is used, printed by the server as
		// Connector example.
		serverLine("device type Connector example");
		ConnectorPreferencesManager preferences = connector.getPreferencesManager();
		preferences.setKeepAliveTime(1);
		preferences.setWaitTimes(100);
		preferences.setReconnectTime(0);
		// Values out of range are clamped: 1 rises to 5, 100 falls to 64 and 0 rises to 1.
		assertEquals(5, preferences.getKeepAliveTime());
		assertEquals(64, preferences.getWaitTimes());
		assertEquals(1, preferences.getReconnectTime());
		connector.stop();

		// A stored preference overrides the configured value on the next connection.
		setting("device_type", "Stored type");
		connect();
		serverLine("device type Stored type");
	}

	@Test
	public void staticAndNetworkDeviceIds() throws Exception {
		setting("device_id_type", "static");
		setting("device_id", "00000000-00000000-00000000-0000ABCD");
		connect();
		// The static ID reaches the server as 32 hex digits without dashes: 28 zeros, then ABCD.
		serverLine("device ID " + "0".repeat(28) + "ABCD");
		connector.stop();

		setting("device_id_type", "network");
		connect();
		MacAddress mac = NetworkUtils.getPrimaryMac(context);
		String expected = mac.getDeviceIDString();
		assertEquals(expected, server.deviceId);
		// The network ID type builds the ID from the primary MAC and also writes it to
		// deviceId.txt in the app's files.
		assertEquals(expected, new String(Files.readAllBytes(new File(context.getFilesDir(), "deviceId.txt").toPath())));
	}

	@Test
	public void deviceIdBytesMatchTheirText() {
		ImeiNumber imei = new ImeiNumber("123456789012345");
		assertEquals(imei.getDeviceIDString().replace("-", ""), HexUtils.byteArrayToHexString(imei.getDeviceID()));
		// Spaces are ignored, and the six MAC bytes fill the last eight with FF FF between the
		// third and fourth, after 24 zero digits.
		assertEquals("000000000000000000409DFFFFABCDEF", HexUtils.byteArrayToHexString(new MacAddress("00: 40:9D:AB:CD :EF").getDeviceID()));
		try {
			// A non-hex pair makes getDeviceID throw IllegalArgumentException.
			new MacAddress("00:40:9D:AB:CD:XY").getDeviceID();
			fail("an invalid MAC address gave a device ID");
		} catch (IllegalArgumentException e) {
			// Expected.
		}
	}

	@Test
	public void logFileFollowsTheFilters() throws Exception {
		File logs = folder.newFolder("logs");
		setting("storage_dir", logs.getPath());
		setting("log_output", "file");
		setting("log_tag", "test");
		setting("log_data_push_events", "false");
		connect();
		connector.sendDataToRemoteFile("x", "/x.txt");
		serverLine("Upload /x.txt");
		Thread.sleep(500);
		File[] files = logs.listFiles();
		// Exactly one file, named with the log tag, which records the connection but no data push
		// lines because that filter is off.
		assertEquals(1, files.length);
		assertTrue(files[0].getName().startsWith("connector_log_test_"));
		String log = new String(Files.readAllBytes(files[0].toPath()));
		assertTrue(log, log.contains("Cloud Connector connected"));
		assertFalse(log, log.contains("[Data push]"));
	}

	@Test
	public void trafficCountersAndResets() throws Exception {
		connect();
		// Connecting alone exchanges bytes both ways, so both counters start above zero before the
		// resets.
		assertTrue(connector.getRXBytes() > 0);
		assertTrue(connector.getTXBytes() > 0);
		connector.resetRXBytes();
		connector.resetTXBytes();
		assertEquals(0, connector.getRXBytes());
		assertEquals(0, connector.getTXBytes());
	}
}
