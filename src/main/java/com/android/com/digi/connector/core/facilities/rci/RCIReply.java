/*
 * Turns a finished RCI reply into packets of at most maxPacketSize bytes. The constructor builds a
 * start header. When the algorithm is zlib it first deflates the payload and records both the
 * compressed and uncompressed sizes. An error message is instead kept whole as the header, with an
 * empty payload. getNextPacket hands out the header with as much payload as fits, then data-block
 * packets and a closing end packet, each led by one opcode byte. After that it returns null.
 */
package com.android.com.digi.connector.core.facilities.rci;

import com.android.com.digi.connector.core.compression.CompressionAlgorithm;
import com.android.com.digi.connector.core.utils.HexUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DeflaterOutputStream;

/**
 * Cuts an RCI reply into start, data and end packets of at most the given size. An error message
 * goes out as it is.
 */
public class RCIReply implements RCIConstants {

	private final int maxPacketSize;
	private byte[] payload;
	private byte[] header;
	private int position = 0;
	private boolean done = false;

	public RCIReply(byte[] data, int maxPacketSize, CompressionAlgorithm algorithm) {
		this.maxPacketSize = maxPacketSize;
		// An error reply is recognised by its opcode byte and handed out unchanged as the header;
		// the length check keeps an empty array from being indexed.
		if (data.length > 0 && data[INDX_OPCODE] == OP_CODE_ERROR) {
			header = data;
			payload = new byte[0];
			return;
		}
		payload = data;
		if (algorithm != null && algorithm.getId() == CompressionAlgorithm.ID_ZLIB) {
			payload = deflate(data);
			header = new byte[LENGTH_CTRL_START_COMPRESSED];
			// The compressed length has its own field, which only the longer compressed header
			// has.
			System.arraycopy(HexUtils.longTo4ByteArray(payload.length), 0, header, INDX_BYTE_SIZE_COMPRESSED, LENGTH_BYTE_SIZE);
		} else {
			header = new byte[LENGTH_CTRL_START_UNCOMPRESSED];
		}
		header[INDX_OPCODE] = OP_CODE_CMD_RPLY_START;
		// deflate returns a new array from toByteArray, so payload == data holds only when nothing
		// was compressed.
		header[INDX_COMPRESSION_ALGORITHM] = (byte)(payload == data ? CompressionAlgorithm.ID_NONE : CompressionAlgorithm.ID_ZLIB);
		// Both header forms carry the original, uncompressed length.
		System.arraycopy(HexUtils.longTo4ByteArray(data.length), 0, header, INDX_BYTE_SIZE_UNCOMPRESSED, LENGTH_BYTE_SIZE);
	}

	/**
	 * Returns the next packet, or {@code null} when the whole reply has been handed out.
	 */
	public byte[] getNextPacket() {
		if (done)
			return null;
		byte[] prefix;
		// The header goes out once, in the first packet, and is then cleared.
		if (position == 0 && header != null) {
			prefix = header;
			header = null;
		} else {
			// Every later packet has a one-byte opcode. It is a data block while more remains than
			// fits after one opcode, otherwise the end packet. With a 100-byte limit and 150 bytes
			// left, a data block carries 99 of them and leaves 51 for an end packet.
			prefix = new byte[] {payload.length - position > maxPacketSize - LENGTH_OPCODE ? OP_CODE_CMD_RPLY_DATA_BLK : OP_CODE_CMD_RPLY_END};
		}
		int length = Math.min(maxPacketSize - prefix.length, payload.length - position);
		byte[] packet = new byte[prefix.length + length];
		System.arraycopy(prefix, 0, packet, 0, prefix.length);
		System.arraycopy(payload, position, packet, prefix.length, length);
		position += length;
		// The reply is done once the payload is used up by a packet that is not a data block. A
		// payload that fits entirely into the start packet therefore needs no end packet.
		done = position >= payload.length && (prefix[0] != OP_CODE_CMD_RPLY_DATA_BLK);
		return packet;
	}

	private static byte[] deflate(byte[] data) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			DeflaterOutputStream deflater = new DeflaterOutputStream(out);
			deflater.write(data);
			deflater.close();
			return out.toByteArray();
		} catch (IOException e) {
			// Writing to a ByteArrayOutputStream is not expected to fail, so any IOException is
			// rethrown unchecked.
			throw new IllegalStateException(e);
		}
	}
}
