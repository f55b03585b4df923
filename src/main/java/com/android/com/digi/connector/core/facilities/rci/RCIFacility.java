package com.android.com.digi.connector.core.facilities.rci;

import com.android.com.digi.connector.core.EDPHandler;
import com.android.com.digi.connector.core.compression.CompressionAlgorithm;
import com.android.com.digi.connector.core.events.RCIEvent;
import com.android.com.digi.connector.core.facilities.Facility;
import com.android.com.digi.connector.core.facilities.MessageImpl;
import com.android.com.digi.connector.core.facilities.messaging.IFileSystemImplementation;
import com.android.com.digi.connector.core.log.Logger;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * 
 * Manages all the requests received by the RCI facility.
 *
 * @see Facility
 * @see RCIConstants
 */
public class RCIFacility extends Facility implements RCIConstants {

	// Variables.
	private RCIHandler rciHandler;
	private RCIRequest request;
	/**
	 * Stays ALGORITHM_NONE until a server capability message selects an algorithm both sides
	 * support.
	 */
	private CompressionAlgorithm compressor = CompressionAlgorithm.ALGORITHM_NONE;
	
	/**
	 * Class constructor. Instantiates a new {@code RCIFacility} with the given parameters.
	 * 
	 * @param handler The reference to the EDP handler that manages the facility.
	 * @param rciExtension The digObject that implements the RCI Extension. The request
	 * to get and set <code>state</code>, <code>query setting</code> values and 
	 * the <code>do Zigbee</code> request are send to its methods.
	 * @param fsImplementation The file system implementation to perform 
	 * <code>file system do commands</code>. 
	 * 
	 * @throws ParserConfigurationException if a parser cannot be created which satisfies the requested configuration.
	 * @throws IOException If any IO errors occur.
	 * @throws SAXException If any parse errors occur.
	 * 
	 * @see IRCIExtension
	 */
	public RCIFacility(EDPHandler handler, IRCIExtension rciExtension, IFileSystemImplementation fsImplementation) throws ParserConfigurationException, SAXException, IOException {
		super(handler, RCI_FACILITY_CODE);
		
		// Create the RCI Handler.
		rciHandler = new RCIHandler(this, rciExtension, fsImplementation);
	}
	
	/**
	 * Sends a compression capability message to the server with the 
	 * available compression algorithms of the device.
	 */
	public void sendCompressionCapabilityMessage() {
		// Retrieve the supported compression algorithms.
		CompressionAlgorithm[] compressions = CompressionAlgorithm.SUPPORTED_ALGORITHMS;
		boolean enabled = getHandler().getConnector().getPreferencesManager().isCompressionEnabled();
		// With compression disabled only ALGORITHM_NONE is advertised, so the server has no
		// compressed algorithm to pick.
		if (!enabled)
			compressions = new CompressionAlgorithm [] { CompressionAlgorithm.ALGORITHM_NONE };
		
		// Prepare the message.
		byte supported[] = new byte[LENGTH_OPCODE + LENGTH_COMPRESSION_FLAGS + LENGTH_NUMBER_ALGORITHMS +  LENGTH_COMPRESSION_ALGORITHM * compressions.length];
		
		// opcode = 0xB0
		supported[INDX_OPCODE] = OP_CODE_CMD_COMPRESSION_CAPABILITY;
		// flag = 0x01
		supported[INDX_COMPRESSION_FLAG] = COMPRESSION_FLAG_REPLY_REQUIRED;
		// number algorithms = <data.length>
		supported[INDX_NUMBER_ALGORITHMS] = (byte) (compressions.length & 0xFF);
		for (int i=0; i<compressions.length; i++) {
			// Each algorithm id is cast to one byte; the message is 3 + n bytes, for example 5 for
			// two algorithms.
			supported[INDX_COMPRESSION_ALGORITHMS+i] = (byte) compressions[i].getId();
		}
		
		// Write the message.
		write(supported);
	}

	@Override
	protected void processMessageData(byte[] message) {
		// An empty message has no opcode and is ignored.
		if (message.length < 1)
			return;

		byte opcode = message[INDX_OPCODE];
		
		switch (opcode) {
		case OP_CODE_CMD_COMPRESSION_CAPABILITY:
			// Obtain server compressor capabilities.
			handleServerCompressionCapabilities(message);
			break;
		case OP_CODE_ERROR:
			// A server error abandons any partial request; later data blocks and end packets are
			// dropped until a new start arrives.
			request = null;
			break;
		case OP_CODE_CMD_REQ_START:
			// Create a new RCI request packet.
			request = new RCIRequest();
			request.addStart(message);
			// A request that fits in the start packet is answered at once, without waiting for an
			// end packet.
			if (request.isComplete()) {
				String response = rciHandler.handleRequest(request);
				
				writeResponse(response);
			}
			break;
		case OP_CODE_CMD_REQ_DATA_BLK:
			// Data blocks and end packets with no preceding start are ignored.
			if (request != null)
				request.appendDataBlock(message);
			break;
		case OP_CODE_CMD_REQ_END:
			if (request != null) {
				request.appendEnd(message);
				try {
					String response = rciHandler.handleRequest(request);
					
					writeResponse(response);
				}catch (OutOfMemoryError e) {
					// Running out of memory while answering still replies to the server, with
					// error 7 of the do_command descriptor and an empty hint.
					Logger.logSystemError(getHandler().getConnector().getLogger(), "System out of memory error."); //$NON-NLS-1$
					StringBuilder buff = new StringBuilder();
					buff.append(RCI_REPLY_HEADER);
					buff.append(rciHandler.generateErrorResponse(7, REQUEST_DO_COMMAND, "")); //$NON-NLS-1$
					buff.append(RCI_REPLY_END);
					writeResponse(buff.toString());
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Stops the RCIFacility.
	 * It does nothing, because there are not running threads in this
	 * facility.
	 */
	@Override
	public void stopFacility() {}
	
	/**
	 * Returns the current instance of the RCI handler.
	 * 
	 * @return The RCI handler.
	 */
	public RCIHandler getRCIHandler() {
		return rciHandler;
	}

	/**
	 * Writes the given RCI response.
	 * 
	 * @param response The string message response.
	 */
	private void writeResponse(String response) {
		try {
			// The event is raised before writing, so listeners see the reply even when the write
			// then fails.
			getHandler().getConnector().notifyEvent(new RCIEvent(RCIEvent.TYPE_RCI_ANSWER, response));
			// ISO-8859-1 gives one byte per character; characters outside that set become the
			// charset's replacement byte.
			write(response.getBytes("ISO-8859-1")); //$NON-NLS-1$
		} catch (Exception e) {
			// Any failure here, including encoding, falls back to a fatal error message, which
			// also goes through write and the reply packer.
			Logger.logException(getHandler().getConnector().getLogger(), e);
			Logger.logSystemError(getHandler().getConnector().getLogger(), "Error writing RCI response."); //$NON-NLS-1$
			// Send a fatal error.
			writeError(ERR_FATAL);
		}
	}

	/**
	 * Reads the compression algorithms supported by the server, determines
	 * the compression strategy and replies with the device capabilities if required.
	 *
	 * @param data The data received from the server.
	 */
	private void handleServerCompressionCapabilities(byte[] data) {
		// At least the opcode, flags and count bytes are needed.
		if (data == null || data.length < INDX_NUMBER_ALGORITHMS + LENGTH_NUMBER_ALGORITHMS)
			return;
		// flags byte
		byte flag = data[INDX_COMPRESSION_FLAG];
		int flgReq = (flag & 0xFF);
		// format of alg1 | alg2 | ... | algN, where each is a _compression_type_ byte.
		int algorithmLength = (data[INDX_NUMBER_ALGORITHMS] & 0xFF); // number of algorithms
		// All declared id bytes must be present; any bytes after them are ignored.
		if (data.length < INDX_COMPRESSION_ALGORITHMS + LENGTH_COMPRESSION_ALGORITHM * algorithmLength)
			return;
		CompressionAlgorithm[] compressions = new CompressionAlgorithm[algorithmLength];
		for (int i=0; i<algorithmLength; i++) {
			compressions[i] = CompressionAlgorithm.getById((short) data[INDX_COMPRESSION_ALGORITHMS+i]);
		}
		// Determine the compression strategy to use for the Request/Reply operations.
		determineCompressionStrategy(compressions);
		// The device capabilities are sent back only when the server asks for them.
		if (flgReq == COMPRESSION_FLAG_REPLY_REQUIRED) // reply required
			sendCompressionCapabilityMessage();
	}

	/**
	 * Determines the compression algorithm that will be used in the RCI
	 * transactions. Depends on the algorithms available on the device and the server. 
	 * 
	 * <pre>The last compressor found in the server sequence that also 
	 * exists in the device sequence is chosen.</pre> 
	 * 
	 * <pre>
	 * For instance, if the server sends ZLIB | LZMA, and the device has 
	 * LZMA | ZLIB, LZMA will used for RCI communications with that server.</pre> 
	 * 
	 * @param serverCompressions The compression algorithms available in the server.
	 * 
	 * @see CompressionAlgorithm
	 */
	private void determineCompressionStrategy(CompressionAlgorithm[] serverCompressions) {
		// Reset first, so disabled compression, missing lists or no common algorithm all leave
		// ALGORITHM_NONE.
		compressor = CompressionAlgorithm.ALGORITHM_NONE;
		
		CompressionAlgorithm[] deviceCompressions = CompressionAlgorithm.SUPPORTED_ALGORITHMS;
		
		// Get if enabled or not from preferences, if not enabled then use ALGORITHM_NONE compression
		boolean enabled = getHandler().getConnector().getPreferencesManager().isCompressionEnabled();
		
		// Check if any available or param null
		if (!enabled || serverCompressions == null || deviceCompressions == null 
				|| serverCompressions.length == 0 || deviceCompressions.length == 0)
			return;
		
		for (int i=0; i<serverCompressions.length; i++) {
			for (int k=0; k<deviceCompressions.length; k++) {
				if (serverCompressions[i] == deviceCompressions[k]) {
					compressor = serverCompressions[i];
					// break leaves only the inner loop, so later server entries overwrite earlier
					// matches and the last common one wins.
					break;
				}
			}
		}
	}

	/**
	 * Writes the given RCI error code data.
	 * 
	 * @param errorCode The RCI error code.
	 */
	private void writeError(byte errorCode) {
		// Create the response error data array.
		byte [] data = new byte[LENGTH_CTRL_ERROR];
		data[INDX_OPCODE] = OP_CODE_ERROR;
		data[INDX_ERROR_CODE] = errorCode;

		write(data);
	}
	
	/**
	 * Writes the given data to the stream. Compression capability messages
	 * are sent as they are, any other data is packed into RCI reply packets
	 * using the selected compressor.
	 * 
	 * @param data The data response to send.
	 */
	private void write(byte[] data) {
		// data must hold at least one byte. Only capability messages go out as they are; replies
		// and error messages are split by RCIReply using RCI_FACILITY_MAX_PACKET_SIZE as the limit
		// and the current compressor.
		if (data[0] == OP_CODE_CMD_COMPRESSION_CAPABILITY) {
			messageWriter.writeMessage(new MessageImpl(data));
		}else {
			// Create a new RCI reply packet.
			RCIReply reply = new RCIReply(data, RCI_FACILITY_MAX_PACKET_SIZE, compressor);
			byte[] packet = null;
			// The loop ends at the first null packet.
			while ((packet = reply.getNextPacket()) != null) {
				// Write the response message.
				messageWriter.writeMessage(new MessageImpl(packet));
			}
		}
	}

}
