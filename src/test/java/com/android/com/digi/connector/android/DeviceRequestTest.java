/*
 * Checks device requests sent by CloudServer to the connected connector: a registered listener
 * receives the target and the text and its answer returns to the server. A target with no listener
 * gets an error reply, and echo and client loopback return their bytes unchanged.
 */
package com.android.com.digi.connector.android;

import com.android.com.digi.connector.core.facilities.messaging.IDeviceRequestListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DeviceRequestTest extends ConnectorTest {

	@Test
	public void requestReachesListenerAndAnswerReturns() throws Exception {
		connect();
		// The listener runs on a connector thread; this array carries what it saw back to the
		// test, which reads it after deviceRequest returns.
		final String[] seen = new String[2];
		connector.registerDeviceRequestListener(new IDeviceRequestListener() {
			public String handleDeviceRequest(String target, byte[] data) {
				return null;
			}

			public String handleDeviceRequest(String target, String message) {
				seen[0] = target;
				seen[1] = message;
				return "length " + message.length();
			}
		});
		byte[] reply = server.deviceRequest("lamp", "on".getBytes());
		assertEquals("lamp", seen[0]);
		assertEquals("on", seen[1]);
		// The reply holds a leading zero byte and then the listener's answer; the unhandled case
		// below begins with byte 1 and the error text instead.
		assertEquals("\0length 2", new String(reply));

		// A 5000-character message must still reach the listener whole, as the reported length
		// 5000 shows.
		char[] big = new char[5000];
		Arrays.fill(big, 'z');
		reply = server.deviceRequest("lamp", new String(big).getBytes());
		assertEquals("\0length 5000", new String(reply));
	}

	@Test
	public void requestWithoutListenerIsNotHandled() throws Exception {
		connect();
		byte[] reply = server.deviceRequest("lamp", "on".getBytes());
		assertEquals("\1Target not registered: lamp", new String(reply));
	}

	@Test
	public void echoAndLoopbackComeBackUnchanged() throws Exception {
		connect();
		assertArrayEquals("hello".getBytes(), server.echo("hello".getBytes()));
		assertArrayEquals("loop".getBytes(), server.clientLoopback("loop".getBytes()));
	}
}
