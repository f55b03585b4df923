package com.android.com.digi.connector.core.facilities.messaging;

import com.android.com.digi.connector.core.compression.CompressionAlgorithm;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.DeflaterOutputStream;

/**
 * The sending side of a transfer: cuts the data into chunks no larger than the chunk size and
 * keeps the unacknowledged bytes inside the peer's window.
 */
class TransactionSender extends Transaction {

	private final CompressionAlgorithm algorithm;
	private final InputStream is;
	private final long isSize;
	private final int chunkSize;
	private long windowSize;

	// The bytes to send, compressed when the algorithm asks for it; read on the first payload.
	private byte[] data;
	private int sentBytes = 0;
	private long ackedBytes = 0;
	private boolean complete = false;

	public TransactionSender(MessagingServiceCallback service, int transactionId, CompressionAlgorithm algorithm,
			boolean isRequest, long windowSize, InputStream is, long isSize, int chunkSize) {
		super(service, transactionId, isRequest);
		this.algorithm = algorithm;
		this.windowSize = windowSize;
		this.is = is;
		this.isSize = isSize;
		this.chunkSize = chunkSize;
	}

	/**
	 * Returns the next chunk to send: empty when everything is sent or the peer's window is full.
	 */
	public byte[] getNextPayload() throws IOException {
		if (data == null)
			data = readData();
		if (complete)
			return new byte[0];
		long room = windowSize - (sentBytes - ackedBytes);
		int length = (int)Math.min(Math.min(chunkSize, data.length - sentBytes), room);
		if (length <= 0 && data.length > 0)
			return new byte[0];
		byte[] payload = new byte[Math.max(length, 0)];
		System.arraycopy(data, sentBytes, payload, 0, payload.length);
		sentBytes += payload.length;
		complete = sentBytes == data.length;
		activityOccurred();
		return payload;
	}

	public boolean isComplete() {
		return complete;
	}

	/**
	 * Records that the peer has received {@code ackCount} bytes in all and offers this window.
	 */
	public void ackReceived(long ackCount, long windowSize) {
		this.ackedBytes = ackCount;
		this.windowSize = windowSize;
		activityOccurred();
	}

	private byte[] readData() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream((int)Math.max(isSize, 0));
		byte[] buffer = new byte[4096];
		int read;
		while ((read = is.read(buffer)) != -1)
			bytes.write(buffer, 0, read);
		if (algorithm == null || algorithm.getId() != CompressionAlgorithm.ID_ZLIB)
			return bytes.toByteArray();
		ByteArrayOutputStream compressed = new ByteArrayOutputStream();
		DeflaterOutputStream deflater = new DeflaterOutputStream(compressed);
		bytes.writeTo(deflater);
		deflater.close();
		return compressed.toByteArray();
	}
}
