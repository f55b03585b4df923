/*
 * Tests the firmware facility with an implementation that records its calls as strings in a queue,
 * so each test checks both the messages CloudServer exchanges with the connector and the order of
 * callbacks. Downloads are written into target/firmware relative to the working directory, which
 * one test empties first. The implementation reports version 2.0.0.N for target N, and each of its
 * status-returning callbacks returns a fixed value, so outcomes depend only on what the server
 * sends.
 */
package com.android.com.digi.connector.android;

import com.android.com.digi.connector.android.firmware.IAndroidFirmwareImplementation;
import com.android.com.digi.connector.core.events.FirmwareEvent;
import com.android.com.digi.connector.core.facilities.firmware.FirmwareTarget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubs.CloudServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class FirmwareTest extends ConnectorTest {

	/**
	 * Filled by the callbacks on connector threads and drained by nextCall(), which waits up to
	 * ten seconds and returns null on timeout, making the following assertEquals fail.
	 */
	private final BlockingQueue<String> calls = new LinkedBlockingQueue<String>();
	private final File targetFolder = new File("target/firmware");

	private void connectWithFirmware() throws Exception {
		// Passes null for the RCI extension and the recording implementation for firmware.
		connect(new AndroidCloudConnector(context, null, new IAndroidFirmwareImplementation() {
			public int firmwareUpdateStart(FirmwareTarget updateTarget, int downloadSize, String fileName) {
				calls.add("start " + fileName);
				return 0;
			}

			public boolean dataChunkReceived(byte[] data) {
				return true;
			}

			public int dataChunkDownloadComplete(byte[] crc) {
				return 0;
			}

			public String getTargetVersion(int target) {
				return "2.0.0." + target;
			}

			public boolean fileReceived(File file) {
				calls.add("received " + file.getName());
				return true;
			}

			public void firmwareUpdateError() {
				calls.add("error");
			}

			public void firmwareDownloadAbort(int reason) {
				calls.add("abort " + reason);
			}

			public void resetTarget(int targetID) {
				calls.add("reset " + targetID);
			}
		}));
	}

	private String nextCall() throws InterruptedException {
		return calls.poll(10, TimeUnit.SECONDS);
	}

	@Test
	public void targetListHoldsTargetZeroAndTheAppsTargets() throws Exception {
		connectWithFirmware();
		// The first firmware message after connecting carries the target list; it is compared byte
		// for byte, and two targets are expected.
		assertArrayEquals(new byte[] {0, 0, 2, 0, 0, 0, 1, 2, 0, 0, 1}, server.nextMessage(CloudServer.FIRMWARE));
		List<FirmwareTarget> targets = connector.getFirmwareTargets();
		assertEquals(2, targets.size());
		assertEquals("2.0.0.0", connector.getFirmwareVersion());
	}

	@Test
	public void downloadArrivesWholeAndWrongCrcIsRefused() throws Exception {
		// The target's folder is created by the download.
		File[] left = targetFolder.listFiles();
		// Leftover files and the folder are removed so that reading update.bin afterwards proves
		// the download created them.
		for (int i = 0; left != null && i < left.length; i++)
			left[i].delete();
		targetFolder.delete();
		connectWithFirmware();
		byte[] content = new byte[2050];
		new Random(3).nextBytes(content);
		File source = folder.newFile("update.bin");
		Files.write(source.toPath(), content);
		// A 2050-byte file is sent; the written file must equal the source, and the callbacks must
		// arrive as start, then received.
		assertEquals("Complete, status 0", server.download(1, source, "update.bin"));
		assertArrayEquals(content, Files.readAllBytes(new File(targetFolder, "update.bin").toPath()));
		assertEquals("start update.bin", nextCall());
		assertEquals("received update.bin", nextCall());
		// The same content sent with the 4-byte CRC 1,2,3,4 completes with status 1 instead of 0.
		assertEquals("Complete, status 1", server.download(1, content, "other.bin", new byte[] {1, 2, 3, 4}));
	}

	@Test
	public void refusedDownloadRequests() throws Exception {
		connectWithFirmware();
		// Target 0, unknown target 9 and a file name climbing out of the folder are each refused
		// with their own code.
		assertEquals("Download refused: 040001", server.download(0, new byte[10], "a.bin", new byte[4]));
		assertEquals("Download refused: 0C0900", server.download(9, new byte[10], "a.bin", new byte[4]));
		assertEquals("Download refused: 040101", server.download(1, new byte[10], "../../a.bin", new byte[4]));
	}

	@Test
	public void abortsAndReset() throws Exception {
		connectWithFirmware();
		// Discards the target list so the next nextMessage returns the answer to the request sent
		// below.
		server.nextMessage(CloudServer.FIRMWARE);
		server.sendFacility(CloudServer.FIRMWARE, new byte[] {3, 1, 1, 0, 0, 0, 0, 0, 0, 100, '\n', '\n', 'a', '.', 'b', 'i', 'n'});
		assertEquals(4, server.nextMessage(CloudServer.FIRMWARE)[0]);
		assertEquals("start a.bin", nextCall());
		// An abort sent by the server reaches firmwareDownloadAbort with its third byte, 5, and
		// leaves no a.bin behind.
		server.sendFacility(CloudServer.FIRMWARE, new byte[] {7, 1, 5});
		assertEquals("abort 5", nextCall());
		assertFalse(new File(targetFolder, "a.bin").exists());

		server.sendFacility(CloudServer.FIRMWARE, new byte[] {3, 1, 1, 0, 0, 0, 0, 0, 0, 100, '\n', '\n', 'b', '.', 'b', 'i', 'n'});
		assertEquals(4, server.nextMessage(CloudServer.FIRMWARE)[0]);
		assertEquals("start b.bin", nextCall());
		// An abort started on the device reaches the server as 7,1,3; the implementation's error
		// callback then runs and a FirmwareEvent is queued.
		connector.abortFirmwareUpdate(3);
		assertArrayEquals(new byte[] {7, 1, 3}, server.nextMessage(CloudServer.FIRMWARE));
		assertEquals("error", nextCall());
		assertNotNull(next(FirmwareEvent.class));

		// This message makes the connector call resetTarget with target 1.
		server.sendFacility(CloudServer.FIRMWARE, new byte[] {10, 1});
		assertEquals("reset 1", nextCall());
	}
}
