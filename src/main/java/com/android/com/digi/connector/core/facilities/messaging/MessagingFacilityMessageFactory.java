/*
 * Builds and parses the byte-level messages of the messaging protocol: capabilities, start, data,
 * ack and error. Every builder writes the opcode at byte 0 and OR-ed flag bits at byte 1, then
 * fixed big-endian fields and, where present, a copied payload; it keeps only the low bytes of
 * each numeric argument. Each parse method just constructs a nested message class. That class's
 * constructor checks the length through checkLength, throwing IllegalArgumentException on null or
 * short input, then decodes the fields at the offsets the matching builder uses. The private
 * flag-bit constants are shared by the builders and the parsed classes' accessors.
 */
package com.android.com.digi.connector.core.facilities.messaging;

import com.android.com.digi.connector.core.compression.CompressionAlgorithm;
import com.android.com.digi.connector.core.utils.HexUtils;
import com.android.com.digi.connector.core.utils.StringUtils;

import java.util.Vector;

/**
 * Internal class that generates messages for the Messaging facility.  
 * It also parses the messages coming from a remote device.
 */
class MessagingFacilityMessageFactory {
	// Constants.	
	// Capabilities flags.
	/** Value for 'Reply requested' flag in {@code Capabilities} message. */
	private static final byte CAPABILITIES_FLAG_REPLY_REQUESTED = (byte)0x01;
	
	/**
	 * These bits can be combined in one flags byte: 0x03 marks a request that is also the last
	 * data chunk.
	 */
	private static final int FLAGS_IS_REQUEST = 0x01;
	private static final int FLAGS_LAST_DATA_CHUNK = 0x02;
	private static final int FLAGS_FROM_MESSAGE_SENDER = 0x04;
	
	/**
	 * Single gate for all parsers: null data, a negative required length, or data shorter than
	 * minLength all raise IllegalArgumentException naming the message.
	 */
	private static void checkLength(byte[] data, int minLength, String messageName) {
		if (data == null || minLength < 0 || data.length < minLength)
			throw new IllegalArgumentException(messageName + " message too short");
	}
	
	/* Parsers */
	public static CapabilitiesMessage parseCapabilitiesMessage(byte[] data) {
		return new CapabilitiesMessage(data);
	}
	
	public static StartMessage parseStartMessage(byte[] data) {
		return new StartMessage(data);
	}
	
	public static DataMessage parseDataMessage(byte[] data) {
		return new DataMessage(data);
	}
	
	public static AckMessage parseAckMessage(byte[] data) {
		return new AckMessage(data);
	}
	
	public static ErrorMessage parseErrorMessage(byte[] data) {
		return new ErrorMessage(data);
	}
	
	/* Messages */
	// Capabilities
	public static byte[] getDeviceCapabilitiesMessage(boolean replyRequested, Vector listeningServices, boolean compressionEnabled) {
		byte[] msg;
		if (compressionEnabled) {
			// The 11 fixed bytes are opcode, flags, version, max transactions, four window bytes,
			// algorithm count and two service-count bytes. Each algorithm adds one byte and each
			// service two; with compression off and three services the array is 11 + 6 = 17 bytes.
			msg = new byte[11 + 1 * CompressionAlgorithm.SUPPORTED_ALGORITHMS.length + 2 * listeningServices.size()];
		} else {
			msg = new byte[11 + 2 * listeningServices.size()];
		}
		
		msg[0] = (byte)MessagingFacilityOpcode.OPCODE_CAPABILITIES.getOpcode();
		msg[1] = 0x00;
			
		if (replyRequested)
			msg[1] |= CAPABILITIES_FLAG_REPLY_REQUESTED;

		// Version is fixed on 1
		msg[2] = MessagingFacilityConstants.VERSION;
		
		// Maximum concurrent transactions.
		msg[3] = (byte)MessagingFacilityConstants.MAX_CONCURRENT_DEVICE_TRANSACTIONS;
		
		// Window size (0x00002800).
		msg[4] = 0x00;
		msg[5] = 0x00;
		msg[6] = 0x28;
		// 0x00002800 is 10240, written big-endian across bytes 4 to 7.
		msg[7] = 0x00;
				
		// Compression algorithms enabled?
		int algorithmsNumber = 0;
		if (compressionEnabled) {
			algorithmsNumber = 0x01;
			// Copy supported compression algorithms.
			msg[8] = (byte)algorithmsNumber;
			for (int i = 0; i < CompressionAlgorithm.SUPPORTED_ALGORITHMS.length; i++) {
				msg[9 + i] = (byte)CompressionAlgorithm.SUPPORTED_ALGORITHMS[i].getId();
			}
		} else {
			// Do not send compression algorithms.
			msg[8] = (byte)algorithmsNumber;
		}
				
		// Copy listening service ids.
		msg[9 + algorithmsNumber] = (byte)(listeningServices.size()>>8);
		// The service count is two big-endian bytes; 300 services are written as 0x01, 0x2C, and
		// counts above 0xFFFF lose their high bits.
		msg[9 + algorithmsNumber + 1] = (byte)listeningServices.size();
		for (int i = 0; i < listeningServices.size(); i++) {
			// Each service ID takes two big-endian bytes after the count, so ID 0x0102 becomes
			// 0x01, 0x02. The Vector must hold Integer elements or the cast throws
			// ClassCastException.
			msg[9 + algorithmsNumber + 2 + i*2] = (byte)(((Integer)listeningServices.elementAt(i)).intValue()>>8);
			msg[9 + algorithmsNumber + 2 + i*2 + 1] = (byte)((Integer)listeningServices.elementAt(i)).intValue();
		}
		
		return msg;
	}
	
	// Start
	public static byte[] getStartMessage(boolean isRequest, boolean isLastDataChunk, int transactionId, int serviceId, short compressionAlgorithm, byte[] payload) {
		// Layout is a 7-byte header (opcode, flags, TID high/low, service high/low, compression
		// ID) followed by the payload. A null payload throws NullPointerException on its length.
		byte[] msg = new byte[7 + payload.length];
		msg[0] = (byte)MessagingFacilityOpcode.OPCODE_START.getOpcode();
		msg[1] = 0x00;
		
		if (isRequest)
			msg[1] |= FLAGS_IS_REQUEST;
		if (isLastDataChunk)
			msg[1] |= FLAGS_LAST_DATA_CHUNK;
		
		// Set TID/SVCL and compression algorithm.
		msg[2] =  (byte)(transactionId >> 8);
		// Only the low 16 bits of the IDs survive: TID 0x1234 becomes 0x12, 0x34, while 70000
		// (0x11170) becomes 0x11, 0x70.
		msg[3] = (byte)transactionId;
		msg[4] = (byte)(serviceId >> 8);
		msg[5] = (byte)serviceId;
		// Only the low byte of the algorithm ID is written.
		msg[6] = (byte)compressionAlgorithm;
		
		System.arraycopy(payload, 0, msg, 7, payload.length);
		
		return msg;
	}
	
	// Data
	public static byte[] getDataMessage(boolean isRequest, boolean isLastDataChunk, int transactionId, byte[] payload) {
		// A data message has only a 4-byte header (opcode, flags, TID) before the payload.
		byte[] msg = new byte[4 + payload.length];
		
		msg[0] = (byte)MessagingFacilityOpcode.OPCODE_DATA.getOpcode();
		msg[1] = 0x00;
		
		if (isRequest)
			msg[1] |= FLAGS_IS_REQUEST;
		if (isLastDataChunk)
			msg[1] |= FLAGS_LAST_DATA_CHUNK;
		
		// Set TID.
		msg[2] = (byte)(transactionId >> 8);
		msg[3] = (byte)transactionId;
		
		// Set payload.
		System.arraycopy(payload, 0, msg, 4, payload.length);
		
		return msg;
	}
	
	// Ack
	public static byte[] getAckMessage(boolean isRequest, int transactionId, long ackCount, long windowSize) {
		// Fixed 12 bytes: a 4-byte header, then ack count and window size as 4 big-endian bytes
		// each. Only the low 32 bits of each long are kept, so an ack count of 0x01020304 is
		// written as 01 02 03 04.
		byte[] msg = new byte[12];
		
		msg[0] = (byte)MessagingFacilityOpcode.OPCODE_ACK.getOpcode();
		msg[1] = 0x00;
		
		if (isRequest)
			msg[1] |= FLAGS_IS_REQUEST;
		
		// Set TID.
		msg[2] = (byte)(transactionId >> 8);
		msg[3] = (byte)transactionId;
		
		// Set ACK count.
		msg[4] = (byte)(ackCount >> 24);
		msg[5] = (byte)(ackCount >> 16);
		msg[6] = (byte)(ackCount >> 8);
		msg[7] = (byte)ackCount;
		
		// Set window size.
		msg[8] = (byte)(windowSize >> 24);
		msg[9] = (byte)(windowSize >> 16);
		msg[10] = (byte)(windowSize >> 8);
		msg[11] = (byte)windowSize;
		
		return msg;
	}
	
	// Error
	public static byte[] getErrorMessage(boolean isRequest, boolean fromMessageSender, int transactionId, short errorCode) {
		// Fixed 5 bytes. The error code keeps only its low byte, enough for the codes defined in
		// MessagingFacilityError.
		byte[] msg = new byte[5];
		
		msg[0] = (byte)MessagingFacilityOpcode.OPCODE_ERROR.getOpcode();
		msg[1] = 0x00;

		if (isRequest)
			msg[1] |= FLAGS_IS_REQUEST;
		if (fromMessageSender)
			msg[1] |= FLAGS_FROM_MESSAGE_SENDER;
		
		// Set TID
		msg[2] = (byte)(transactionId >> 8);
		msg[3] = (byte)transactionId;
		
		// Set error code
		msg[4] = (byte)errorCode;
		
		return msg;
	}
	
	/**
	 * Class used to represent the parsed contents of {@code Capabilities} messages.
	 */
	public static class CapabilitiesMessage {
		private final short flags;
		private final short version;
		private final short maxConcurrentTransactions;
		private final short[] clientCompressionAlgorithms;
		private final long windowSize;
		private final Vector listeningServiceIds = new Vector();
		
		protected CapabilitiesMessage(byte[] data) {
			checkLength(data, 11, "Capabilities");
			// The byte is sign-extended, so 0x81 is stored as -127. isReplyRequested masks bit 0,
			// which is unaffected by the extension.
			this.flags = (short)data[1];
			this.version = (short)data[2];
			this.maxConcurrentTransactions = (short)data[3];
						
			byte[] wsize = new byte[4];
			System.arraycopy(data, 4, wsize, 0, wsize.length);
			this.windowSize = HexUtils.byteArrayToInt(wsize, 4);
			
			// Need to cast this value so it doesn't become negative
			short algorithmCount = (short)(data[8] & 0xFF);
			// The first check only guarantees the fixed part. This one adds the declared algorithm
			// count, e.g. 2 algorithms require at least 13 bytes.
			checkLength(data, 11 + algorithmCount, "Capabilities");
			this.clientCompressionAlgorithms = new short[algorithmCount];
			for (int i = 0; i < algorithmCount; i++) {
				// Algorithm IDs start at byte 9 and are stored sign-extended.
				// getOptimalCompressionAlgorithm masks each one with 0xFF to recover the unsigned
				// value.
				this.clientCompressionAlgorithms[i] = (short)data[i+9]; 
			}
			
			byte[] serviceCountArray = new byte[2];
			// The service count sits right after the algorithm list, at byte 9 + algorithmCount.
			System.arraycopy(data, 9 + algorithmCount, serviceCountArray, 0, 2);
			int listeningServiceCount = HexUtils.byteArrayToInt(serviceCountArray, 2);
			// Rejects a negative count before it enters the length calculation below.
			if (listeningServiceCount < 0)
				throw new IllegalArgumentException("Capabilities message has an invalid service count");
			// With 1 algorithm and 3 services the message must be at least 11 + 1 + 6 = 18 bytes.
			checkLength(data, 11 + algorithmCount + listeningServiceCount * 2, "Capabilities");
			for (int i = 0; i < listeningServiceCount; i++) {
				byte[] serviceIDArray = new byte[2];
				// Service i is read from byte 11 + algorithmCount + 2i, right after the two count
				// bytes.
				System.arraycopy(
						data, 
						11 + i*2 + algorithmCount, 
						serviceIDArray, 
						0, 
						2);
				
				int listeningService = HexUtils.byteArrayToInt(serviceIDArray, 2);
				
				listeningServiceIds.addElement(new Integer(listeningService));
			}
		}
		
		public boolean isReplyRequested() {
			return (flags & CAPABILITIES_FLAG_REPLY_REQUESTED) > 0;
		}
		
		protected short getVersion() {
			return version;
		}
		
		protected short getMaxConcurrentTransactions() {
			return maxConcurrentTransactions;
		}
		
		public long getWindowSize() {
			return windowSize;
		}
		
		protected short[] getClientCompressionAlgorithms() {
			return clientCompressionAlgorithms;
		}
		
		protected Vector getListeningServiceIds() {
			return listeningServiceIds;
		}
		
		/**
		 * The outer loop walks the local supported list, so local order decides preference, not
		 * the peer's order. The result is ALGORITHM_NONE when the peer listed no algorithm this
		 * side supports, or none at all.
		 */
		public CompressionAlgorithm getOptimalCompressionAlgorithm() {
			for (int i = 0; i < CompressionAlgorithm.SUPPORTED_ALGORITHMS.length; i++) {
				CompressionAlgorithm algorithm = CompressionAlgorithm.SUPPORTED_ALGORITHMS[i];
				for (int j = 0; j < clientCompressionAlgorithms.length; j++) {
					// Need to cast this value so it doesn't become negative
					short clientCompressionAlgorithm = (short)(clientCompressionAlgorithms[j] & 0xFF);
					// Choose the first supported algorithm that the client also supports.
					if (algorithm.getId() == clientCompressionAlgorithm) {
						return algorithm;
					}
				}
			}
			
			return CompressionAlgorithm.ALGORITHM_NONE;
		}
		
		/*
		 * (non-Javadoc)
		 * @see java.lang.Object#toString()
		 */
		@Override
		public String toString() {
			return "CapabilitiesMessage [" +
				"flags=" + flags + ", " +
				"version=" + version + ", " +
				"maxConcurrentTransactions=" + maxConcurrentTransactions + ", " +
				"windowSize=" + windowSize + ", " +
				"clientCompressionAlgorithms=" + StringUtils.arrayToString(clientCompressionAlgorithms) + ", " +
				"listeningServiceIds=" + listeningServiceIds + ", " +
				"replyRequested=" + isReplyRequested() + "]";
		}
	}
	
	/**
	 * Class used to represent the parsed contents of {@code Start} messages.
	 */
	public static class StartMessage {
		private int transactionId;
		private int serviceId;
		private short flags;
		private short compressionAlgorithm;
		private byte[] payload;
		
		/**
		 * The TID and service ID are the two-byte fields that getStartMessage writes at bytes 2–3
		 * and 4–5.
		 */
		private StartMessage(byte[] data){
			checkLength(data, 7, "Start");
			this.flags = (short)data[1];
			transactionId = HexUtils.byteArrayToInt(data, 2, 2);
			serviceId = HexUtils.byteArrayToInt(data, 2, 4);
			// Need to cast this value so it doesn't become negative
			compressionAlgorithm = (short)(data[6] & 0xFF);
			
			// The payload is everything after the 7-byte header and is empty when data is exactly
			// 7 bytes long.
			payload = new byte[data.length - 7];
			System.arraycopy(data, 7, payload, 0, data.length-7);
		}
		
		public boolean isRequest() {
			// Masks bit 0x01; the sign extension of flags cannot change it.
			return (flags & FLAGS_IS_REQUEST) > 0;
		}
		
		public boolean isLastDataChunk() {
			return (flags & FLAGS_LAST_DATA_CHUNK) > 0;
		}
		
		public int getTransactionId() {
			return transactionId;
		}
		
		public int getServiceId() {
			return serviceId;
		}
		
		public short getCompressionAlgorithm() {
			return compressionAlgorithm;
		}
		
		public byte[] getPayload() {
			return payload;
		}
		
		/*
		 * (non-Javadoc)
		 * @see java.lang.Object#toString()
		 */
		@Override
		public String toString() {
			return "StartMessage [" +
					"flags=" + flags + ", " +
					"transactionId=" + transactionId + ", " +
					"serviceId=" + serviceId + ", " +
					"isRequest=" + isRequest() + ", " +
					"isLastDataChunk=" + isLastDataChunk() + ", " +
					"compressionAlgorithm=" + compressionAlgorithm + ", " +
					"payloadLength=" + payload.length + "]";
		}
	}
	
	/**
	 * Class used to represent the parsed contents of {@code Data} messages.
	 */
	public static class DataMessage {
		private short flags;
		private int transactionId;
		private byte[] payload;
		
		private DataMessage(byte[] data) {
			checkLength(data, 4, "Data");
			this.flags = (short)data[1];
			transactionId = HexUtils.byteArrayToInt(data, 2, 2);			
			// The payload is everything past the 4-byte header, possibly empty.
			payload = new byte[data.length - 4];
			System.arraycopy(data, 4, payload, 0, data.length-4);
		}
			
		public boolean isRequest() {
			return (flags & FLAGS_IS_REQUEST) > 0;
		}
				
		public boolean isLastDataChunk() {
			return (flags & FLAGS_LAST_DATA_CHUNK) > 0;
		}
		
		public int getTransactionId() {
			return transactionId;
		}
		
		public byte[] getPayload() {
			return payload;
		}
		
		/*
		 * (non-Javadoc)
		 * @see java.lang.Object#toString()
		 */
		@Override
		public String toString() {
			return "DataMessage [" +
					"flags=" + flags + ", " +
					"transactionId=" + transactionId + ", " +
					"isRequest=" + isRequest() + ", " +
					"isLastDataChunk=" + isLastDataChunk() + ", " +
					"payloadLength=" + payload.length + "]";
		}
	}
	
	/**
	 * Class used to represent the parsed contents of {@code Ack} messages.
	 */
	public static class AckMessage {
			
		private final short flags;
		private final int transactionId;
		private final long ackCount;
		private final long windowSize;
		
		private AckMessage(byte[] data) {
			// Needs all 12 bytes; any bytes beyond 12 are ignored.
			checkLength(data, 12, "Ack");
			this.flags = (short)data[1];
			transactionId = HexUtils.byteArrayToInt(data, 2, 2);			
			ackCount = HexUtils.byteArrayToInt(data, 4, 4);
			// The window size is the four bytes at 8–11, following the ack count at 4–7, as laid
			// out by getAckMessage.
			windowSize = HexUtils.byteArrayToInt(data, 4, 8);
		}
			
		public boolean isRequest() {
			return (flags & FLAGS_IS_REQUEST) > 0;
		}
			
		public int getTransactionId() {
			return transactionId;
		}

		public long getAckCount() {
			return ackCount;
		}

		public long getWindowSize() {
			return windowSize;
		}
		
		/*
		 * (non-Javadoc)
		 * @see java.lang.Object#toString()
		 */
		@Override
		public String toString() {
			return "AckMessage [" +
					"flags=" + flags + ", " +
					"transactionId=" + transactionId + ", " +
					"isRequest=" + isRequest() + ", " +
					"ackCount=" + ackCount + ", " +
					"windowSize=" + windowSize + "]";
		}
	}
	
	/**
	 * Class used to represent the parsed contents of {@code Error} messages.
	 */
	public static class ErrorMessage {
		
		private final short flags;
		private final short errorCode;
		private final int transactionId;
		
		private ErrorMessage(byte[] data) {
			checkLength(data, 5, "Error");
			this.flags = (short)data[1];
			transactionId = HexUtils.byteArrayToInt(data, 2, 2);			
			// The code byte is sign-extended, so codes up to 0x7F keep their value and can be
			// passed to MessagingFacilityError.getByValue.
			errorCode = (short)data[4];
		}
			
		public boolean isRequest() {
			return (flags & FLAGS_IS_REQUEST) > 0;
		}
			
		public boolean isMessageFromSender() {
			// Tests bit 0x04, which getErrorMessage sets when fromMessageSender is true.
			return (flags & FLAGS_FROM_MESSAGE_SENDER) > 0;
		}

		public int getTransactionId() {
			return transactionId;
		}
		
		public short getErrorCode() {
			return errorCode;
		}
		
		/*
		 * (non-Javadoc)
		 * @see java.lang.Object#toString()
		 */
		@Override
		public String toString() {
			return "ErrorMessage [" +
					"flags=" + flags + ", " +
					"transactionId=" + transactionId + ", " +
					"isRequest" + isRequest() + ", " +
					"isMessageFromSender= " + isMessageFromSender() + ", " +
					"errorCode=" + errorCode + "]";
		}
	}
}
