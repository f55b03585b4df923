/*
 * Parses a put response from a stream: an opcode byte, a status byte, and a status message that
 * runs to end of stream. A wrong opcode or a stream that ends early is recorded instead of thrown,
 * and both give STATUS_CODE_BAD_REQUEST with a fixed message. The parse closes the given stream in
 * every case, because closing the DataInputStream closes the stream it wraps.
 */
package com.android.com.digi.connector.core.facilities.messaging;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

class DataServicePushResponse implements DataServiceConstants {

	private int status = STATUS_CODE_BAD_REQUEST;
	private String statusMessage = "";

	private DataServicePushResponse() {
	}

	public int getStatus() {
		return status;
	}

	private void setStatus(int status) {
		this.status = status;
	}

	public String getStatusMessage() {
		return statusMessage;
	}

	private void setStatusMessage(String statusMessage) {
		this.statusMessage = statusMessage;
	}

	public static DataServicePushResponse parseStream(InputStream inputStream) throws IOException {
		DataServicePushResponse response = new DataServicePushResponse();
		DataInputStream is = new DataInputStream(inputStream);

		try {
			int opcode = is.readUnsignedByte();
			if (opcode != OPCODE_PUT_RESPONSE) {
				response.setStatus(STATUS_CODE_BAD_REQUEST);
				response.setStatusMessage("Unknown Opcode");
				return response;
			}

			// Example: the opcode followed by 0x00 'o' 'k' gives status 0 and message "ok".
			int status = is.readUnsignedByte();
			response.setStatus(status);

			byte[] buffer = new byte[4096];
			StringBuilder statusMessage = new StringBuilder();
			int read;
			while ((read = is.read(buffer)) != -1) {
				// Each chunk read is decoded with the platform default charset.
				statusMessage.append(new String(buffer, 0, read));
			}

			response.setStatusMessage(statusMessage.toString());
		} catch (EOFException e) {
			response.setStatus(STATUS_CODE_BAD_REQUEST);
			response.setStatusMessage("Insufficient data for response");
		} finally {
			is.close();
		}

		return response;
	}

	@Override
	public String toString() {
		return "DataServicePutResponse [status=" + getStatus() + ", message=" + getStatusMessage() + "]";
	}

}
