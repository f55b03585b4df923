/*
 * Sends a push request through generateByteArray and parseStream and checks that its single true
 * flag comes back as isTransient() and that the payload survives unchanged.
 */
package com.android.com.digi.connector.core.facilities.messaging;

import org.junit.Test;

import java.io.ByteArrayInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DataServicePushRequestTest {

	@Test
	public void transientFlagIsSent() throws Exception {
		DataServicePushRequest request = new DataServicePushRequest("/a.txt", "x".getBytes(), "text/plain", false, false, true);
		DataServicePushRequest sent = DataServicePushRequest.parseStream(new ByteArrayInputStream(request.generateByteArray()));
		assertTrue(sent.isTransient());
		assertEquals("x", new String(sent.getPayload()));
	}
}
