package com.android.com.digi.connector.core.facilities.messaging;

import com.android.com.digi.connector.core.utils.ByteUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Wire layout: opcode byte, target length byte, target bytes, parameter count byte, one byte
 * skipped per parameter, then the payload up to end of stream. With any other opcode, target and
 * payload stay null.
 */
class DataServiceDeviceRequest implements DataServiceConstants {
	
	private String target;
	private byte[] payload;
	/**
	 * parseStream() never sets this, so parsed requests are treated as text unless setBinary() is
	 * called.
	 */
	private boolean isBinary = false;
	
	// Private constructor to avoid instantiation outside this class.
	private DataServiceDeviceRequest() {
	}
	
	/**
	 * Sets the target.
	 * 
	 * @param target Target.
	 */
	private void setTarget(String target) {
		this.target = target;
	}
	/**
	 * Returns the target.
	 * 
	 * @return The target.
	 */
	public String getTarget() {
		return target;
	}
	
	/**
	 * Sets the payload.
	 * 
	 * @param payload Payload.
	 */
	private void setPayload(byte[] payload) {
		this.payload = payload;
	}
	/**
	 * Returns the payload.
	 * 
	 * @return The payload.
	 */
	public byte[] getPayload() {
		return payload;
	}
	

	/**
	 * Returns whether the payload data is binary.
	 * 
	 * @return {@code true} if the payload is binary, 
	 *         {@code false} otherwise.
	 */
	public boolean isBinary() {
		return isBinary;
	}
	
	/**
	 * Sets the in binary format flag.
	 * 
	 * @param isBinary The in binary format flag.
	 */
	public void setBinary(boolean isBinary) {
		this.isBinary = isBinary;
	}
	
	/**
	 * Parses a stream to get a deviceRequest object.
	 * 
	 * @param inputStream The stream with the Data Service request information.
	 * 
	 * @return A deviceRequest object.
	 * 
	 * @throws IOException if there is any error reading data from the stream.
	 */
	public static DataServiceDeviceRequest parseStream(InputStream inputStream) throws IOException {
		// Create the object to be returned.
		DataServiceDeviceRequest request = new DataServiceDeviceRequest();
		
		// Wrap the stream in a DataInputStream to read different data types.
		DataInputStream is = new DataInputStream(inputStream);
		
		// Read the op code.
		int opcode = is.readUnsignedByte();
		
		// Verify that the op code is a device request.
		if (opcode != OPCODE_DEVICE_REQUEST)
			// Return the object as is, with empty values.
			return request;
		
		// Read the target.
		int targetLength = is.readUnsignedByte();
		// The target is limited to 255 bytes. A shorter stream makes readFully() throw
		// EOFException.
		byte[] target = new byte[targetLength];
		is.readFully(target);
		// Decoded as ISO-8859-1, one char a byte, like the protocol's other strings.
		request.setTarget(new String(target, "ISO-8859-1"));
		
		// Skip the parameters.
		int parametersCount = is.readUnsignedByte();
		// Each parameter is skipped as a single byte, with 0 to 255 parameters.
		while(parametersCount > 0) {
			parametersCount--;
			is.readUnsignedByte();
		}
		
		// Read the payload.
		byte[] buf = new byte[4096];
		int len = 0;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// Everything after the parameters is payload. It may be empty.
		while((len = is.read(buf)) != -1) {
			bos.write(buf, 0, len);
		}
        
		// Set the request payload.
		request.setPayload(bos.toByteArray());
		
		return request;
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("DataServiceDeviceRequest [target=");
		builder.append(target);
		builder.append(", payload=");
		builder.append(ByteUtils.toHexString(payload));
		builder.append("]");
		return builder.toString();
	}

}
