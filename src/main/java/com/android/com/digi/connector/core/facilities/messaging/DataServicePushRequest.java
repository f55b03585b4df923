/*
 * Represents a put request that stores a payload at a path, with a content type and archive,
 * append and transient flags, and converts it to and from its wire form. The layout is the opcode,
 * a one-byte path length, the path bytes and a parameter count. Then come ID-tagged parameters,
 * with content type as a length plus bytes and each flag as one byte, and last the payload up to
 * end of stream. generateByteArray always writes all four parameters, while parseStream accepts
 * them in any order. In parseStream, a wrong opcode, an unknown parameter, short data or
 * conflicting flags are recorded in responseCode and errorDescription instead of being thrown.
 */
package com.android.com.digi.connector.core.facilities.messaging;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

class DataServicePushRequest implements DataServiceConstants {

	private String path = null;
	private String contentType = null;
	/**
	 * Empty until parseStream records an error.
	 */
	private String errorDescription = "";
	private boolean archive = false;
	private boolean append = false;
	private boolean isTransient = false;

	/**
	 * Starts at 0 and changes only through parse errors or setResponseCode; generateByteArray does
	 * not write it.
	 */
	private int responseCode = 0;
	private byte[] payload = new byte[0];

	private DataServicePushRequest() {
	}

	/**
	 * The shorter constructors set every flag they omit to false.
	 */
	public DataServicePushRequest(String path, byte[] data, String content) {
		this(path, data, content, false, false, false);
	}

	public DataServicePushRequest(String path, byte[] data, String content, boolean append) {
		this(path, data, content, append, false, false);
	}

	public DataServicePushRequest(String path, byte[] data, String content, boolean append, boolean archive, boolean isTransient) {
		this.path = path;
		payload = data;
		contentType = content;
		this.append = append;
		this.archive = archive;
		this.isTransient = isTransient;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public boolean isArchive() {
		return archive;
	}

	public void setArchive(boolean archive) {
		this.archive = archive;
	}

	public boolean isAppend() {
		return append;
	}

	public void setAppend(boolean append) {
		this.append = append;
	}

	public boolean isTransient() {
		return isTransient;
	}

	public void setTransient(boolean isTransient) {
		this.isTransient = isTransient;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}

	public String getErrorDescription() {
		return errorDescription;
	}

	public void setErrorDescription(String description) {
		this.errorDescription = description;
	}

	public void setPayload(byte[] payload) {
		this.payload = payload;
	}

	public byte[] getPayload() {
		return payload;
	}

	/**
	 * Path and content type must be set: a null from either getter causes NullPointerException,
	 * which is not caught here.
	 */
	public byte[] generateByteArray() {
		ByteArrayOutputStream bostream = null;
		try {
			bostream = new ByteArrayOutputStream();
			DataOutputStream ostream = new DataOutputStream(bostream);
			// Put request opcode
			ostream.writeByte(OPCODE_PUT_REQUEST);
			// The prefix counts chars, which with ISO-8859-1 equals the number of bytes written,
			// and parseStream reads it back as one unsigned byte.
			ostream.writeByte(getPath().length());
			ostream.write(getPath().getBytes("ISO-8859-1"));
			// Parameter count
			ostream.writeByte(4);
			// Content type parameter
			ostream.writeByte(PARAMETER_ID_CONTENT_TYPE);
			ostream.writeByte(getContentType().length());
			ostream.write(getContentType().getBytes("ISO-8859-1"));
			// Archive parameter
			ostream.writeByte(PARAMETER_ID_ARCHIVE);
			// Flags go out as 1 or 0, and readBooleanParameter treats only 1 as true.
			ostream.writeByte(isArchive() ? 1 : 0);
			// Append parameter
			ostream.writeByte(PARAMETER_ID_APPEND);
			ostream.writeByte(isAppend() ? 1 : 0);
			// Transient parameter
			ostream.writeByte(PARAMETER_ID_TRANSIENT);
			ostream.writeByte(isTransient() ? 1 : 0);
			// The payload has no length prefix, so it must come last, and parseStream reads it up
			// to end of stream.
			ostream.write(getPayload());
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
			}
		}
	}

	public static DataServicePushRequest parseStream(InputStream inputStream) throws IOException {
		DataServicePushRequest request = new DataServicePushRequest();
		DataInputStream is = new DataInputStream(inputStream);

		try {
			int opcode = is.readUnsignedByte();
			if (opcode != OPCODE_PUT_REQUEST) {
				request.setResponseCode(STATUS_CODE_BAD_REQUEST);
				request.setErrorDescription("Unknown Opcode");
				return request;
			}

			// Example: the bytes 0x03 'a' '/' 'b' give the path "a/b".
			int pathLength = is.readUnsignedByte();
			byte[] pathData = new byte[pathLength];
			is.readFully(pathData);
			request.setPath(new String(pathData, "ISO-8859-1"));

			int parameterCount = is.readUnsignedByte();
			// The decrement is postfix: a count of 2 runs the body twice, and 0 goes straight to
			// the payload.
			while (parameterCount-- > 0) {
				int parameterID = is.readUnsignedByte();

				switch (parameterID) {
				case PARAMETER_ID_TRANSIENT:
					request.setTransient(readBooleanParameter(is));
					break;
				case PARAMETER_ID_ARCHIVE:
					request.setArchive(readBooleanParameter(is));
					break;
				case PARAMETER_ID_APPEND:
					request.setAppend(readBooleanParameter(is));
					break;
				case PARAMETER_ID_CONTENT_TYPE:
					String contentType = readStringParameter(is);
					request.setContentType(contentType);
					break;
				default:
					request.setResponseCode(STATUS_CODE_BAD_REQUEST);
					request.setErrorDescription("Unknown Parameter ID " + parameterID);
				}
				// Returns as soon as responseCode differs from STATUS_CODE_SUCCESS; in this switch
				// only the default branch writes responseCode, so an unknown ID ends parsing
				// before the payload is read.
				if (request.getResponseCode() != STATUS_CODE_SUCCESS) {
					return request;
				}
			}

			byte[] buffer = new byte[4096];
			int read = 0;

			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// The payload is whatever remains until end of stream, and an empty remainder gives an
			// empty array.
			while ((read = is.read(buffer)) != -1) {
				bos.write(buffer, 0, read);
			}

			request.setPayload(bos.toByteArray());
		} catch (EOFException e) {
			request.setResponseCode(STATUS_CODE_BAD_REQUEST);
			request.setErrorDescription("Insufficient data for request");
		}

		// This check runs after the try block, so it also applies after an EOF and replaces that
		// description: a request cut short after both flags were read as 1 reports the append and
		// archive message.
		if (request.isAppend() && request.isArchive()) {
			request.setResponseCode(STATUS_CODE_BAD_REQUEST);
			request.setErrorDescription("Append and archive must not both be set to true");
		}

		return request;
	}

	@Override
	public String toString() {
		return "DataServicePutRequest [path=" + path + ", contentType=" + contentType + ", archive=" + archive + ", append=" + append + ", responseCode=" + responseCode
				+ ", errorDescription=" + errorDescription + "]";
	}

	/**
	 * Reads a one-byte unsigned length from 0 to 255, then that many ISO-8859-1 bytes; a short
	 * stream makes readFully throw EOFException.
	 */
	private static String readStringParameter(DataInputStream inputStream) throws IOException {
		int length = inputStream.readUnsignedByte();
		byte[] stringContents = new byte[length];
		inputStream.readFully(stringContents);
		return new String(stringContents, "ISO-8859-1");
	}

	/**
	 * Only the value 1 means true; 0, 2 or any other byte reads as false.
	 */
	private static boolean readBooleanParameter(DataInputStream inputStream) throws IOException {
		int archiveParameter = inputStream.readUnsignedByte();
		return (archiveParameter == 1);
	}

}
