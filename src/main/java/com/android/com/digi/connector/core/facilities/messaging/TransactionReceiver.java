/*
 * Receives the chunks of one transaction in order. receiveData counts the wire bytes, inflates
 * zlib data through one Inflater kept across calls, and passes each result to the service callback
 * together with the last flag. Failures don't throw; they set errorCode and drop that chunk.
 * receivedBytes and ackedBytes track what has arrived and what ackSent last acknowledged.
 */
package com.android.com.digi.connector.core.facilities.messaging;

import com.android.com.digi.connector.core.compression.CompressionAlgorithm;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * The receiving side of a transfer: inflates compressed data and hands each chunk to its service.
 */
class TransactionReceiver extends Transaction {

	private final CompressionAlgorithm algorithm;
	private Inflater inflater;
	private long receivedBytes = 0;
	private long ackedBytes = 0;
	private MessagingFacilityError errorCode = MessagingFacilityError.MSG_ERR_NONE;

	public TransactionReceiver(MessagingServiceCallback service, int transactionId, CompressionAlgorithm algorithm, boolean isRequest) {
		super(service, transactionId, isRequest);
		this.algorithm = algorithm;
		// Only zlib gets an Inflater; any other non-null algorithm passes data through unchanged.
		if (algorithm != null && algorithm.getId() == CompressionAlgorithm.ID_ZLIB)
			inflater = new Inflater();
	}

	public void receiveData(byte[] payload, boolean last) {
		// Called first, so activity is recorded even for a chunk that fails below.
		activityOccurred();
		// Counted before inflating, so acknowledged sizes refer to compressed bytes as received.
		receivedBytes += payload.length;
		byte[] data = payload;
		// Having no algorithm at all counts as a decompression failure, and the chunk is never
		// delivered.
		if (algorithm == null) {
			errorCode = MessagingFacilityError.MSG_ERR_DECOMPRESSION_FAILURE;
			return;
		}
		if (inflater != null) {
			try {
				data = inflate(payload, last);
			} catch (DataFormatException e) {
				errorCode = MessagingFacilityError.MSG_ERR_DECOMPRESSION_FAILURE;
				return;
			}
		}
		getServiceCallback().handleNewChunk(getTransactionId(), isRequest(), data, last);
	}

	/**
	 * The Inflater keeps the stream state between chunks, so a zlib stream split over several
	 * payloads inflates piece by piece. The first chunk may yield only part of the data, and the
	 * stream finishes with a later chunk.
	 */
	private byte[] inflate(byte[] payload, boolean last) throws DataFormatException {
		inflater.setInput(payload);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		while (!inflater.finished()) {
			int n = inflater.inflate(buffer);
			// Stops once this chunk's input is used up, or a dictionary is wanted, instead of
			// looping on zero output.
			if (n == 0 && (inflater.needsInput() || inflater.needsDictionary()))
				break;
			out.write(buffer, 0, n);
		}
		// On the last chunk the zlib stream must be complete; a stream that is cut off becomes a
		// decompression failure.
		if (last && !inflater.finished())
			throw new DataFormatException("Compressed data ends early");
		return out.toByteArray();
	}

	public MessagingFacilityError getErrorCode() {
		return errorCode;
	}

	public long getReceiveDataSize() {
		return receivedBytes;
	}

	public long getAckedDataSize() {
		return ackedBytes;
	}

	/**
	 * Afterwards getReceiveDataSize minus getAckedDataSize stays zero until more data arrives.
	 */
	public void ackSent() {
		ackedBytes = receivedBytes;
	}
}
