/*
 * Holds a device response made of a one-byte status and raw response bytes, and converts it to and
 * from its wire form. generateByteArray writes the opcode byte, then the status byte, then the
 * data with no length prefix. parseStream reads the same layout back and takes every byte left
 * until end of stream as the data, so the message must fill the whole stream.
 */
package com.android.com.digi.connector.core.facilities.messaging;

import com.android.com.digi.connector.core.utils.ByteUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

class DataServiceDeviceResponse implements DataServiceConstants {

	private int status;
	private byte[] responseData;

	private DataServiceDeviceResponse() {
	}

	public DataServiceDeviceResponse(int status, byte[] responseData) {
		this.status = status;
		this.responseData = responseData;
	}

	/**
	 * ISO-8859-1 maps each char from 0 to 255 to one byte, and every Java platform must support
	 * it, so in practice the catch never leaves responseData null.
	 */
	public DataServiceDeviceResponse(int status, String responseData) {
		this.status = status;
		try {
			this.responseData = responseData.getBytes("ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getStatus() {
		return status;
	}

	public void setResponseData(byte[] responseData) {
		this.responseData = responseData;
	}

	public byte[] getResponseData() {
		return responseData;
	}

	/**
	 * responseData must not be null: writing a null array throws NullPointerException, and the
	 * handler below catches only IOException.
	 */
	public byte[] generateByteArray() {
		ByteArrayOutputStream bostream = null;
		try {
			bostream = new ByteArrayOutputStream();
			DataOutputStream ostream = new DataOutputStream(bostream);
			// Device response opcode
			ostream.writeByte(OPCODE_DEVICE_RESPONSE);
			// writeByte keeps only the low 8 bits, so a status of 256 goes out as 0.
			ostream.writeByte(status);
			ostream.write(responseData);
			ostream.flush();
			return bostream.toByteArray();
		} catch (IOException e) {
			// There is no way this can happen...
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (bostream != null)
					bostream.close();
			} catch (IOException e) {
				// Ignore.
			}
		}
	}

	public static DataServiceDeviceResponse parseStream(InputStream inputStream) throws IOException {
		DataServiceDeviceResponse request = new DataServiceDeviceResponse();
		DataInputStream is = new DataInputStream(inputStream);

		// Any other opcode returns an object with status 0 and null response data.
		int opcode = is.readUnsignedByte();
		if (opcode != OPCODE_DEVICE_RESPONSE) {
			// Unexpected opcode: return an empty response.
			return request;
		}

		// A stream that ends right after the opcode makes readUnsignedByte throw EOFException, and
		// that reaches the caller.
		int status = is.readUnsignedByte();
		request.setStatus(status);

		byte[] buffer = new byte[4096];
		int read = 0;

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// Example: after the opcode, the bytes 0x00 'o' 'k' give status 0 and data "ok". With
		// nothing after the status byte, the data is an empty array.
		while ((read = is.read(buffer)) != -1) {
			bos.write(buffer, 0, read);
		}

		request.setResponseData(bos.toByteArray());

		return request;
	}

	@Override
	public String toString() {
		return "DataServiceDeviceResponse [status=" + status + ", responseData=" + ByteUtils.toHexString(responseData) + "]";
	}
}
