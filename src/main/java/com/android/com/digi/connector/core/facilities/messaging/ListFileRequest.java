package com.android.com.digi.connector.core.facilities.messaging;

import com.android.com.digi.connector.core.events.FileSystemEvent;
import com.android.com.digi.connector.core.utils.HexUtils;
import com.android.com.digi.connector.core.utils.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * This request type provides a command for a device to list the items
 * in specified path. It will return the following information for
 * each item:
 * <ol>
 * <li>UTF-8 string name of item </li>
 * <li>Flags
 * <ul><li>0: normal item, files uses 32-bit length</li>
 *     <li>1: directory</li>
 *     <li>2: files uses 64-bit length</li></ul></li>
 * <li>Modified date/time (32-bit)</li>
 * <li>File length</li>
 * </ol>
 */
public class ListFileRequest extends FileRequest {


	//Constants.
	private static final int STATE_GET_PATH             = 0;
	/**
	 * The hash id byte follows the path's terminating byte, and once it is read the request is
	 * processed in the same pass.
	 */
	private static final int STATE_GET_HASH_ALG_ID      = 1;
	private static final int STATE_PROCESS_REQUEST      = 2;
	private static final int STATE_FINISH               = 3;


	//Variables.
	private int state = STATE_GET_PATH;
	private short hashAlgorithmId;


	/**
	 * Constructor.
	 *
	 * @param transactionId
	 * @param fsService
	 */
	ListFileRequest(int transactionId, FileSystemService fsService) {
		super(transactionId, fsService);
	}

	/*
	 * (non-Javadoc)
	 * @see com.android.com.digi.connector.core.facilities.messaging.FileRequest#getType()
	 */
	@Override
	int getType() {
		return FileSystemServiceConstants.LS_OPCODE;
	}

	/*
	 * (non-Javadoc)
	 * @see com.android.com.digi.connector.core.facilities.messaging.FileRequest#getReplyCode()
	 */
	@Override
	byte getReplyCode() {
		return (byte) FileSystemServiceConstants.LS_REPLY_OPCODE;
	}

	@Override
	synchronized boolean handleNewChunk(byte[] data, boolean newRequest) throws IOException {
		boolean res = false;
		addData(data);
		status = 1;
		while (getDataLength() > 0) {
			switch (state) {
			case STATE_GET_PATH:
				res = processPath(newRequest);
				if (res == false) {
					if (newRequest) {
						/* No more data received. */
						status = STATUS_ERROR;
						return false;
					} else {
						return true; //wait for the next chunk
					}
				} else {
					state++;
				}
				break;
			case STATE_GET_HASH_ALG_ID:
				res = processHashAlgorithmId(newRequest);
				if (res == false) {
					status = STATUS_ERROR;
					return false;
				} else {
					state = STATE_PROCESS_REQUEST;
				}
				//No break;
			case STATE_PROCESS_REQUEST:
				// Reached by fall-through right after the hash id is read.
				status = STATUS_FINISH;
				if (!processRequest()) {
					status = STATUS_ERROR;
					return false;
				}
				state = STATE_FINISH;
				finishRequest();
				break;
			case STATE_FINISH:
				return true;
			default:
				state = STATE_FINISH;
				status = STATUS_ERROR;
				return false;
			}
		}
		// Received empty frame marking the request end.
		boolean sendError = false;
		sendError = newRequest && state != STATE_FINISH && status != STATUS_ERROR;
		if (sendError) {
			status = STATUS_ERROR;
			service.sendReply(transactionId,
					service.generateError(
							FileSystemError.ERROR_REQUEST_FORMAT_ERROR,
							"Incomplete request: " + getType()));
			service.sendFileSystemEvent(FileSystemEvent.newFileSystemErrorEvent(FileSystemEvent.FILE_LIST, completePath,
					FileSystemError.ERROR_REQUEST_FORMAT_ERROR));
		}
		return !sendError;
	}

	/**
	 * Tries to process the path of the ls request message.
	 */
	private boolean processPath(boolean newRequest) {
		// Try to get the path
		path = getVariableLengthString(getData(),
				FileSystemServiceConstants.PATH_OFFSET);
		if (path == null) {
			if (newRequest) {
				// Invalid path
				service.sendReply(
						transactionId,
						service.generateError(
								FileSystemError.ERROR_REQUEST_FORMAT_ERROR, getType() + ""));
				service.sendFileSystemEvent(FileSystemEvent.newFileSystemErrorEvent(FileSystemEvent.FILE_LIST, completePath,
						FileSystemError.ERROR_REQUEST_FORMAT_ERROR));
			}
			return false;
		}


		// Set the complete path and format the segments ("/" or "\").
		getFullPath(path);

		/* Delete path from the data. */
		deleteBytes(FileSystemServiceConstants.PATH_OFFSET
				+ path.length()
				+ 1);

		return true;
	}

	/**
	 * Always returns true. A missing id keeps the previous value, which starts as HASH_NONE.
	 */
	private boolean processHashAlgorithmId(boolean newRequest) {
		if (getDataLength() >= FileSystemServiceConstants.HASH_ALG_ID_LENGTH) {
			hashAlgorithmId = (short) getData()[0];
			deleteBytes(FileSystemServiceConstants.HASH_ALG_ID_LENGTH);
		}
		// "The requested hash may not be provided by the target, but the
		// target must either provide a valid reply or an error."
		return true;
	}

	/**
	 * Process the ls_request.
	 * State: PROCESS_REQUEST
	 */
	private boolean processRequest() {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream ds = new DataOutputStream(baos);
		// Normalized to "/" with one trailing separator so that child names join with exactly one
		// "/": "dir\sub" becomes "dir/sub/". Only the reported names use it; lookups use
		// completePath.
		path = StringUtils.replace(path, "\\", "/");
		if (!path.endsWith("/")) { path += "/"; }
		String home = completePath;
		// Send event for ls
		service.sendFileSystemEvent(FileSystemEvent.newFileListEvent(home));
		try {
			// Check that file exists
			if (!service.fileExists(home)) {
				service.sendFileSystemEvent(FileSystemEvent.newFileSystemErrorEvent(
						FileSystemEvent.FILE_LIST, home, FileSystemError.ERROR_PATH_NOT_FOUND));
				service.sendReply(transactionId,
						service.generateError(
						FileSystemError.ERROR_PATH_NOT_FOUND, home));
				return false;
			}
			//List files in the folder
			String[] files = service.listFiles(home);
			// check the permission to read the folder
			if (files == null) {
				service.sendFileSystemEvent(FileSystemEvent.newFileSystemErrorEvent(FileSystemEvent.FILE_LIST,
						home, FileSystemError.ERROR_PERMISSION_DENIED));
				service.sendReply(transactionId,
						service.generateError(FileSystemError.ERROR_PERMISSION_DENIED, home));
				return false;
			}
			boolean b = false;
			/* ls_reply fields */
			ds.writeByte(getReplyCode());
			// After the reply code the header holds the hash id actually used, then one byte that
			// is 0, 16 or 4, matching the hash size each file entry carries. HASH_ANY is answered
			// as MD5.
			switch(hashAlgorithmId) {
			case FileSystemServiceConstants.HASH_NONE:
			default:
				// A hash this side does not know is answered as none.
				ds.writeByte((byte)FileSystemServiceConstants.HASH_NONE);
				ds.writeByte((byte)0); //Hash status
				break;
			case FileSystemServiceConstants.HASH_MD5:
			case FileSystemServiceConstants.HASH_ANY:
				ds.writeByte((byte)FileSystemServiceConstants.HASH_MD5);
				// write(int) emits one byte, the low 8 bits.
				ds.write(16);
				break;
			case FileSystemServiceConstants.HASH_CRC32:
				ds.writeByte((byte)hashAlgorithmId);
				ds.write(4);
				break;
			}
			//iterate on each file.
			for (int i = 0; i < files.length; i++) {
				String f = files[i];

				// check that file name has only valid characters
				if (stringHasInvalidCharacters(f)) {
					continue;
				}

				byte[] fileName;
				// When home is a file, the listing is that file itself, and its name is path
				// without the added "/": "a/b.txt/" becomes "a/b.txt".
				if (service.isDirectory(home)) {
					// Ensure every file has only one / between parent directory
					// and file name.
					fileName = (path + service.getName(f)).getBytes();
				} else {
					fileName = path.substring(0, path.length() - 1).getBytes();
				}

				byte[] lastModified = HexUtils.longTo4ByteArray(
						service.getLastModified(f));
				ds.write(fileName);
				// Names are NUL-terminated in the reply.
				ds.writeByte(0); /* String termination char. */
				// Directory entries carry only the flag and the modification time, with no size or
				// hash.
				if (service.isDirectory(f)) {
					ds.writeByte(FileSystemServiceConstants.FLAG_DIRECTORY);
					ds.write(lastModified);
				} else {
					byte[] size;
					long fSize = service.getFileSize(f);
					// Any nonzero bit in the upper 32 bits switches to the 8-byte size: 5000000000
					// needs it, while 4294967295 fits in 4 bytes.
					// Sizes that do not fit in 32 bits use the 64-bit length
					if ((int) (fSize >> 32) > 0) {
						size = HexUtils.longToByteArray(fSize);
						ds.writeByte(FileSystemServiceConstants.FLAG_LARGE_FILE);
					} else {
						size = HexUtils.longTo4ByteArray(fSize);
						ds.writeByte(FileSystemServiceConstants.FLAG_FILE);
					}
					// File entry order is flag, modification time, size, then the hash.
					ds.write(lastModified);
					ds.write(size);
					byte[] hash;
					switch(hashAlgorithmId) {
					case FileSystemServiceConstants.HASH_NONE:
						// Nothing to do.
						break;
					case FileSystemServiceConstants.HASH_ANY:
					case FileSystemServiceConstants.HASH_MD5:
						try {
							hash = service.getMD5Sum(f);
							// Zero bytes keep the entry at the hash length announced in the
							// header, so later entries stay aligned.
							if (hash == null) {
								//error while calculating the hash, use empty hash.
								hash = new byte[]{0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
							}
							ds.write(hash);
						} catch (Exception e) {
							service.logException(e);
							service.sendFileSystemEvent(
									FileSystemEvent.newFileSystemErrorEvent(
											FileSystemEvent.FILE_LIST,
											home,
											FileSystemError.ERROR_FATAL,
											e.getMessage()));
							ds.write(new byte[16]);
						}
						break;
					case FileSystemServiceConstants.HASH_CRC32:
						try {
							hash = service.getCRC32Checksum(f);
							if (hash == null) {
								//error while calculating the hash, use empty hash.
								hash = new byte[]{0,0,0,0};
							}
							ds.write(hash);
						} catch (Exception e) {
							service.logException(e);
							service.sendFileSystemEvent(
									FileSystemEvent.newFileSystemErrorEvent(
											FileSystemEvent.FILE_LIST,
											home,
											FileSystemError.ERROR_FATAL,
											e.getMessage()));
							ds.write(new byte[4]);
						}
						break;
					}
				}
			}
			// The whole listing is built in memory and sent as one reply.
			service.sendReply(transactionId, baos.toByteArray());
			b = true;
			return b;
		} catch (SecurityException e) {
			service.logException(e);
			service.sendFileSystemEvent(FileSystemEvent.newFileSystemErrorEvent(FileSystemEvent.FILE_LIST, home,
					FileSystemError.ERROR_PERMISSION_DENIED));
			service.sendReply(transactionId,
					service.generateError(FileSystemError.ERROR_PERMISSION_DENIED, e.getMessage()));
			return false;
		} catch (IOException e) {
			service.logException(e);
			service.sendFileSystemEvent(FileSystemEvent.newFileSystemErrorEvent(FileSystemEvent.FILE_LIST,home,
					FileSystemError.ERROR_FATAL, e.getMessage()));
			service.sendReply(transactionId, service.generateError(FileSystemError.ERROR_FATAL,e.getMessage()));
			return false;
		} finally {
			baos.reset();
			try {baos.close();} catch (IOException e){}
			try {ds.close();} catch (IOException e){}

		}
	}

	/**
	 * Check if a string has characters that make it invalid.
	 *
	 * @param string
	 *            The string to check.
	 *
	 * @return true if the string has invalid characters, false
	 *         otherwise.
	 */
	private boolean stringHasInvalidCharacters(String string) {
		return StringUtils.contains(string, "&");
	}
}
