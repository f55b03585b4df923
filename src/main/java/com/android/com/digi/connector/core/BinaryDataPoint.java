package com.android.com.digi.connector.core;

import java.util.Arrays;

/**
 * {@code BinaryDataPoint} objects represent the values assumed by a binary data point that will be sent to the Device Cloud.
 * <p>
 *     The size of any binary data point must be <= 64KB.
 * </p>
 *
 *
 */
public class BinaryDataPoint {

	/**
	 * Never shared with callers: the constructor and getData both copy it, so changing an array
	 * passed in or returned leaves the point unchanged.
	 */
	private byte[] data;

	private final DataStream stream;

	/**
	 * Data point constructor.
	 *
	 * @param data The datapoint data.
	 * @param stream The datapoint stream.
	 */
	public BinaryDataPoint(byte[] data, DataStream stream) {
		if (data == null)
			throw new IllegalArgumentException("Data cannot be null");
		if (stream == null)
			throw new IllegalArgumentException("Data Stream cannot be null");
		this.data = Arrays.copyOf(data, data.length);
		this.stream = stream;
	}

	/**
	 * Returns the data of this {@code BinaryDataPoint}.
	 *
	 * @return The {@code BinaryDataPoint} data.
	 */
	public byte[] getData() {
		return Arrays.copyOf(data, data.length);
	}

	/**
	 * Returns the {@code DataStream} to which this {@code BinaryDataPoint} belongs.
	 *
	 * @return The {@code BinaryDataPoint}'s stream.
	 */
	public DataStream getDataStream() {
		return stream;
	}

	/**
	 * Returns the type of this {@code BinaryDataPoint}.
	 *
	 * @return The {@code BinaryDataPoint} type.
	 */
	public int getType() {
		return DataPoint.TYPE_BINARY;
	}

	/**
	 * Returns the type name of this {@code BinaryDataPoint} as String.
	 *
	 * @return The {@code BinaryDataPoint} name type as String.
	 */
	public String getTypeName() {
		return DataPoint.BINARY_STRING;
	}

	/**
	 * Returns a byte array with its binary format.
	 *
	 * @return A byte array with its binary format.
	 */
	public byte[] toBinaryFormat() {
		// Each call returns a fresh copy, so sendBinaryDataPoint measures and uploads a snapshot
		// of the data.
		return getData();
	}
}
