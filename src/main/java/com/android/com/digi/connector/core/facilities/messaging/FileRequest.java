/*
 * Base for file requests that gather the chunked data of one transaction in a growable buffer and
 * act on it through a FileSystemService. createFileRequest chooses the subclass from the opcode,
 * and each subclass handles chunks in handleNewChunk. addData, getData and deleteBytes let a
 * subclass append chunks, read them and drop consumed bytes from the front of the buffer.
 * finishRequest empties the buffer and marks the request finished. getFullPath turns a request
 * path into one under the service root directory.
 */
package com.android.com.digi.connector.core.facilities.messaging;

import com.android.com.digi.connector.core.utils.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Generic file request to allow different operations on files
 * 
 */
abstract class FileRequest implements FileSystemServiceConstants {

	/**
	 * This class sets only STATUS_CREATED, in the constructor, and STATUS_FINISH, in
	 * finishRequest.
	 */
	public static final int STATUS_CREATED = 0;
	public static final int STATUS_PROCESSING = 1;
	public static final int STATUS_FINISH = 2;
	public static final int STATUS_ERROR = 3;

	int transactionId;
	FileSystemService service;
	int status;

	String path;
	String completePath;

	private ByteArrayStream baos;

	FileRequest(int id, FileSystemService fsService) {
		if (fsService == null) {
			throw new NullPointerException("FileSystemService cannot be null");
		}

		// The upper limit of 65535 keeps the ID within 16 bits.
		if (id < 0 || id > 65535) {
			throw new IllegalArgumentException("Transaction ID must be between 0 and 65535, both included");
		}

		transactionId = id;
		service = fsService;
		baos = new ByteArrayStream();
		status = STATUS_CREATED;
	}

	/**
	 * Returns null for any opcode not listed here.
	 */
	static FileRequest createFileRequest(int type, int id, FileSystemService fsService) {
		switch (type) {
		case GET_OPCODE:
			return new GetFileRequest(id, fsService);
		case PUT_OPCODE:
			return new PutFileRequest(id, fsService);
		case LS_OPCODE:
			return new ListFileRequest(id, fsService);
		case RM_OPCODE:
			return new RemoveFileRequest(id, fsService);
		}
		return null;
	}

	abstract int getType();

	abstract byte getReplyCode();

	/**
	 * Returns the backing array itself, which is usually longer than the data; only the first
	 * getDataLength() bytes are valid.
	 */
	byte[] getData() {
		return baos.getBuffer();
	}

	int getDataLength() {
		return baos.size();
	}

	void addData(byte[] data) throws IOException {
		baos.write(data);
	}

	int deleteBytes(int n) {
		return baos.skip(n);
	}

	int getStatus() {
		return status;
	}

	void finishRequest() {
		baos.reset();
		status = STATUS_FINISH;
	}

	abstract boolean handleNewChunk(byte[] data, boolean last) throws IOException;

	/**
	 * Reads from offset up to a zero byte, mapping each byte to the char with the same value from
	 * 0 to 255. Example: {'a','b',0,'c'} at offset 0 gives "ab". If no zero byte follows the
	 * offset, the result is null rather than the partial text.
	 */
	String getVariableLengthString(byte[] data, int offset) {
		ByteArrayInputStream input = new ByteArrayInputStream(data, offset, data.length);
		StringBuilder sb = new StringBuilder();
		int read = input.read();
		while (read != 0 && read != -1) {
			sb.append((char) read);
			read = input.read();
		}
		if (read == -1) {
			return null;
		}
		return sb.toString();
	}

	/**
	 * Example: root "/data/" and path "\a\..\b.txt" become "/a/../b.txt", then "/b.txt", then
	 * "/data/b.txt". The result is also stored in completePath.
	 */
	String getFullPath(String path) {
		path = StringUtils.replace(path, "\\", "/");
		path = normalizeRelativePath(path);
		completePath = service.getRootDir();
		// The three branches leave exactly one slash between the root and the path.
		if (completePath.endsWith("/") && path.startsWith("/")) {
			completePath = completePath + path.substring(1);
		} else if (!completePath.endsWith("/") && !path.startsWith("/")) {
			completePath = completePath + "/" + path;
		} else {
			completePath = completePath + path;
		}
		return completePath;
	}

	/**
	 * Drops empty and "." segments, and lets ".." remove the previous kept segment; a ".." with
	 * nothing kept is dropped, so "../x" gives "x". A leading slash is kept, and a trailing one
	 * only if some segment remains.
	 */
	private static String normalizeRelativePath(String path) {
		String[] segments = path.split("/");
		Vector kept = new Vector();
		for (int i = 0; i < segments.length; i++) {
			String segment = segments[i];
			if (segment.length() == 0 || segment.equals(".")) {
				continue;
			}
			if (segment.equals("..")) {
				if (!kept.isEmpty()) {
					kept.removeElementAt(kept.size() - 1);
				}
				continue;
			}
			kept.addElement(segment);
		}
		StringBuilder sb = new StringBuilder();
		if (path.startsWith("/")) {
			sb.append("/");
		}
		for (int i = 0; i < kept.size(); i++) {
			if (i > 0) {
				sb.append("/");
			}
			sb.append((String) kept.elementAt(i));
		}
		if (path.endsWith("/") && kept.size() > 0) {
			sb.append("/");
		}
		return sb.toString();
	}

	/**
	 * Class to get access to internal buffer and to allow skipping the first n
	 * bytes
	 * 
	 */
	class ByteArrayStream extends ByteArrayOutputStream {

		/**
		 * Drops the first n bytes, moving the rest to the start of the buffer.
		 * 
		 * @param n
		 *            number of bytes to skip
		 * @return number of bytes skipped
		 */
		synchronized int skip(int n) {
			// n is clamped to the range from 0 to the buffer capacity; the bytes after n are then
			// copied to the start and count is lowered by n.
			int oldCapacity = buf.length;
			if (n < 0) {
				n = 0;
			} else if (n > oldCapacity) {
				n = oldCapacity;
			}

			int newCapacity = oldCapacity - n;
			System.arraycopy(buf, n, buf, 0, newCapacity);
			count -= n;
			return n;
		}

		synchronized byte[] getBuffer() {
			return buf;
		}
	}
}
