/*
 * Checks the Android connector's uploads end to end, and each test follows the same order:
 * connect(), a send call on connector, next(...) to wait for the matching event, then a check on
 * the file the server stored under uploadedFile. The cases cover data points from two streams
 * written as CSV, a binary data point, text appended to a remote file, one large upload with
 * compression off and then on, and argument checks plus the status of a refused upload. The
 * connector, server, context, next, setting and serverLine come from ConnectorTest. expectFailure
 * turns a call that must throw into an assertion on the exception's class.
 */
package com.android.com.digi.connector.android;

import com.android.com.digi.connector.core.BinaryDataPoint;
import com.android.com.digi.connector.core.DataPoint;
import com.android.com.digi.connector.core.DataStream;
import com.android.com.digi.connector.core.events.DataPointEvent;
import com.android.com.digi.connector.core.events.DataPushEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class UploadTest extends ConnectorTest {

	@Test
	public void dataPointsOfTwoStreamsArriveAsCsv() throws Exception {
		connect();
		DataStream temperature = new DataStream("temperature");
		DataStream door = new DataStream("door");
		// The two temperature points are separated in the list by the door point, yet the check
		// below expects them on consecutive lines, the first written with toCSVFormat(true) and
		// the second with toCSVFormat(false). So the upload must group the points by stream.
		List<DataPoint> points = Arrays.asList(new DataPoint(21, temperature), new DataPoint("open", door), new DataPoint(22, temperature));
		// The embedded quotes test CSV escaping: each quote is doubled and the field is wrapped in
		// quotes, so the text the "front" door must appear as "the ""front"" door".
		points.get(1).setDescription("the \"front\" door");
		connector.sendDataPoint(points);
		DataPointEvent event = next(DataPointEvent.class);
		assertEquals(DataPointEvent.STATUS_SUCCESS, event.getStatus());
		// Reading as ISO-8859-1 maps each byte to exactly one char, so contains() compares the
		// bytes as they were stored.
		String csv = new String(Files.readAllBytes(server.uploadedFile("/DataPoint/.csv").toPath()), "ISO-8859-1");
		assertTrue(csv.contains(points.get(0).toCSVFormat(true) + "\n" + points.get(2).toCSVFormat(false) + "\n"));
		assertTrue(csv.contains(points.get(1).toCSVFormat(true) + "\n"));
		// Passing csv as the message prints the whole uploaded file when the check fails.
		assertTrue(csv, csv.contains(",\"the \"\"front\"\" door\","));
	}

	@Test
	public void binaryDataPointArrivesAtItsStream() throws Exception {
		connect();
		// 0xFF is -1 as a Java byte and lies outside ASCII, so the byte-for-byte comparison would
		// catch any text conversion of the payload.
		byte[] data = {1, 2, 3, (byte)0xFF};
		connector.sendBinaryDataPoint(new BinaryDataPoint(data, new DataStream("raw")));
		assertNotNull(next(DataPointEvent.class));
		// The binary point is stored under /DataPoint/ with the stream name and a .bin suffix.
		assertArrayEquals(data, Files.readAllBytes(server.uploadedFile("/DataPoint/raw.bin").toPath()));
	}

	@Test
	public void appendedTextJoinsTheFile() throws Exception {
		connect();
		// The trailing space makes the appended result read "first second", which proves the
		// second call added to the file rather than replacing it.
		connector.sendDataToRemoteFile("first ", "/logs/a.txt");
		assertEquals(DataPushEvent.STATUS_SUCCESS, next(DataPushEvent.class).getStatus());
		connector.appendDataToRemoteFile("second", "/logs/a.txt");
		DataPushEvent event = next(DataPushEvent.class);
		assertEquals("/logs/a.txt", event.getPath());
		assertEquals("first second", new String(Files.readAllBytes(server.uploadedFile("/logs/a.txt").toPath())));
	}

	@Test
	public void largeFileArrivesWholeWithAndWithoutCompression() throws Exception {
		// The fixed seed 1 gives every run the same content. Setting each even index to 'a' makes
		// half the bytes repeat, so the content compresses, while the random odd bytes keep it
		// from being trivial.
		byte[] content = new byte[50000];
		new Random(1).nextBytes(content);
		for (int i = 0; i < content.length; i += 2)
			content[i] = 'a';
		// The string is both the setting value and part of the remote path, so the two runs write
		// /bigfalse and /bigtrue and cannot overwrite each other.
		for (String compression : new String[] {"false", "true"}) {
			setting("enable_compression", compression);
			connect();
			connector.sendDataToRemoteFile(new ByteArrayInputStream(content), "/big" + compression, "application/octet-stream");
			assertEquals(DataPushEvent.STATUS_SUCCESS, next(DataPushEvent.class).getStatus());
			assertArrayEquals(content, Files.readAllBytes(server.uploadedFile("/big" + compression).toPath()));
			// The server's log line for the upload mentions compression only when the setting is
			// "true".
			assertEquals(compression.equals("true"), serverLine("Upload /big").contains("compressed"));
			// Stopping ends this connection before the next iteration changes the setting and
			// calls connect() again.
			connector.stop();
		}
	}

	@Test
	public void checksAndErrorStatus() throws Exception {
		// This connector is never connected, so sending must fail with a RuntimeException before
		// any network work.
		connector = new AndroidCloudConnector(context);
		expectFailure(() -> connector.sendDataPoint(new DataPoint(1, new DataStream("s"))), RuntimeException.class);
		connect();
		expectFailure(() -> connector.sendDataPoint((DataPoint)null), IllegalArgumentException.class);
		expectFailure(() -> connector.sendDataPoint(new ArrayList<DataPoint>()), IllegalArgumentException.class);
		// 251 copies exceed the accepted batch size, while the first test shows that three points
		// are accepted.
		expectFailure(() -> connector.sendDataPoint(Collections.nCopies(251, new DataPoint(1, new DataStream("s")))), IllegalArgumentException.class);
		// 64 * 1024 + 1 = 65537 bytes is one byte over 64 KiB.
		expectFailure(() -> connector.sendBinaryDataPoint(new BinaryDataPoint(new byte[64 * 1024 + 1], new DataStream("s"))), IllegalArgumentException.class);
		// After the server starts refusing uploads, the send call itself does not throw; the
		// refusal arrives as the event's status.
		server.uploadStatus = DataPushEvent.STATUS_BAD_REQUEST;
		connector.sendDataToRemoteFile("x", "/refused.txt");
		assertEquals(DataPushEvent.STATUS_BAD_REQUEST, next(DataPushEvent.class).getStatus());
	}

	/**
	 * fail() throws AssertionError, which is an Error and not an Exception, so it escapes the
	 * catch and fails the test. An Exception of the wrong class fails at assertTrue, with its
	 * toString() as the message.
	 */
	private static void expectFailure(Runnable call, Class<? extends Exception> kind) {
		try {
			call.run();
			fail("expected " + kind.getSimpleName());
		} catch (Exception e) {
			assertTrue(e.toString(), kind.isInstance(e));
		}
	}
}
