package com.android.com.digi.connector.core.facilities.messaging;

import com.android.com.digi.connector.core.events.FileSystemEvent;
import com.android.com.digi.connector.core.utils.HexUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The get file request provides a command to retrieve the contents of a file.
 * If the target item is a directory, an error is replied.
 *
 */
public class GetFileRequest extends FileRequest {

	//Constants.
	private static final int STATE_GET_PATH 	   = 0;
	/**
	 * States run in order, and each parsed field is deleted from the front of the buffer, so
	 * offset and length are always read at index 0. The path is read at PATH_OFFSET because the
	 * opcode byte still sits in front of it.
	 */
	private static final int STATE_GET_OFFSET      = 1;
	private static final int STATE_GET_LENGTH      = 2;
	private static final int STATE_PROCESS_REQUEST = 3;
	private static final int STATE_FINISH          = 4;


	/**
	 * Limits are exclusive: a chunk or whole file of 2097152 bytes is rejected and 2097151 is
	 * accepted, matching the MAX_GET_FILE_SIZE - 1 in the error text.
	 */
	private static final int MAX_GET_FILE_SIZE = 2 * 1024 * 1024; // 2MBytes

	/**
	 * The size checks keep remaining below this, so one read normally covers the whole request;
	 * the loop also copes with reads that return fewer bytes.
	 */
	private static final int MAX_BUFFER_SIZE = 2 * 1024 * 1024; // 2MBytes

	//Variables.
	private int state = STATE_GET_PATH;

	private int offset;

	/**
	 * Holds the 32-bit value read from the request; -1 (FULL_CONTENTS) asks for the file from
	 * offset to its end.
	 */
	private long length;


	/**
	 * Constructor.
	 *
	 * @param transactionId
	 * @param fsService
	 */
	GetFileRequest(int transactionId, FileSystemService fsService) {
		super(transactionId, fsService);
	}

	/*
	 * (non-Javadoc)
	 * @see com.android.com.digi.connector.core.facilities.messaging.FileRequest#getType()
	 */
	@Override
	int getType() {
		return FileSystemServiceConstants.GET_OPCODE;
	}

	/*
	 * (non-Javadoc)
	 * @see com.android.com.digi.connector.core.facilities.messaging.FileRequest#getReplyCode()
	 */
	@Override
	byte getReplyCode() {
		return (byte) FileSystemServiceConstants.GET_REPLY_OPCODE;
	}

	/**
	 * Handle a new chunk of get file request.
	 */
	@Override
	synchronized boolean handleNewChunk(byte[] data, boolean newRequest) throws IOException {
		// Appends the chunk and parses as many fields as the buffered bytes allow. newRequest
		// marks that no more data will follow, so a field that is still short then becomes a
		// format error. Every false return sets status to 3.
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
			case STATE_GET_OFFSET:
				res = processOffset(newRequest);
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
			case STATE_GET_LENGTH:
				res = processLength(newRequest);
				if (res == false) {
					if (newRequest) {
						/* No more data received. */
						status = STATUS_ERROR;
						return false;
					} else {
						return true; //wait for the next chunk
					}
				} else {
					state = STATE_PROCESS_REQUEST;
				}
				if (!processRequest()) {
					status = STATUS_ERROR;
					return false;
				}
				// Without newRequest the state stays STATE_PROCESS_REQUEST, which has no case, so
				// any further buffered bytes fall to default.
				if (newRequest) {
					state = STATE_FINISH;
					finishRequest();
				}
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
		// The final chunk arrived, but parsing stopped before the request was complete.
		sendError = newRequest && state != STATE_FINISH && status != STATUS_ERROR;
		if (sendError) {
			status = STATUS_ERROR;
			service.sendReply(transactionId,
					service.generateError(
							FileSystemError.ERROR_REQUEST_FORMAT_ERROR,
							"Incomplete request: " + getType()));
			service.sendFileSystemEvent(FileSystemEvent.newFileSystemErrorEvent(getType(), completePath,
					FileSystemError.ERROR_REQUEST_FORMAT_ERROR));
		}
		return !sendError;
	}


	/**
	 * Tries to process the path of the get file request message.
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
				service.sendFileSystemEvent(FileSystemEvent.newFileSystemErrorEvent(getType(), completePath,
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
	 * Tries to process the offset of the get file request message.
	 */
	private boolean processOffset(boolean newRequest) {

		if (getDataLength() < FileSystemServiceConstants.OFFSET_LENGTH) {
			if (newRequest) {
				// no data to process.
				service.sendReply(
						transactionId,
						service.generateError(
								FileSystemError.ERROR_REQUEST_FORMAT_ERROR, getType() + ""));
				service.sendFileSystemEvent(FileSystemEvent.newFileSystemErrorEvent(getType(), completePath,
						FileSystemError.ERROR_REQUEST_FORMAT_ERROR));
			}
			return false;
		}

		// Get the offset
		offset = HexUtils.byteArrayToInt(getData(), FileSystemServiceConstants.OFFSET_LENGTH, 0);
		deleteBytes(FileSystemServiceConstants.OFFSET_LENGTH);

		return true;
	}

	/**
	 * Tries to process the length of the get file request message.
	 */
	private boolean processLength(boolean newRequest) {

		if (getDataLength() < FileSystemServiceConstants.BYTES_NUMBER_LENGTH) {
			if (newRequest) {
				// no data to process.
				service.sendReply(
						transactionId,
						service.generateError(
								FileSystemError.ERROR_REQUEST_FORMAT_ERROR, getType() + ""));
				service.sendFileSystemEvent(FileSystemEvent.newFileSystemErrorEvent(getType(), completePath,
						FileSystemError.ERROR_REQUEST_FORMAT_ERROR));
			}
			return false;
		}

		// Get the length
		length = HexUtils.byteArrayToInt(getData(),
				FileSystemServiceConstants.BYTES_NUMBER_LENGTH, 0);
		deleteBytes(FileSystemServiceConstants.BYTES_NUMBER_LENGTH);

		return true;
	}

	/**
	 * Process the request.
	 */
	private boolean processRequest() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream ds = new DataOutputStream(baos);
		// Send event for download
		service.sendFileSystemEvent(FileSystemEvent.newFileDownloadEvent(completePath));
		try {
			// Check that file exists
			if (!service.fileExists(completePath)) {
				service.sendFileSystemEvent(FileSystemEvent.newFileSystemErrorEvent(getType(), completePath,
						FileSystemError.ERROR_PATH_NOT_FOUND));
				service.sendReply(transactionId,
						service.generateError(
						FileSystemError.ERROR_PATH_NOT_FOUND,completePath));
				return false;
			}
			if (service.isDirectory(completePath)) {
				service.sendFileSystemEvent(FileSystemEvent.newFileSystemErrorEvent(getType(), completePath,
						FileSystemError.ERROR_IS_DIRECTORY));
				service.sendReply(transactionId,
						service.generateError(
								FileSystemError.ERROR_IS_DIRECTORY, completePath));
				return false;
			}

			// check valid offset
			if ((offset < 0) || ((offset > 0) && !(offset < service.getFileSize(completePath)))) {
				service.sendFileSystemEvent(FileSystemEvent.newFileSystemErrorEvent(getType(), completePath,
						FileSystemError.ERROR_INVALID_PARAMETER));
				service.sendReply(transactionId,
						service.generateError(
								FileSystemError.ERROR_INVALID_PARAMETER,
								"offset: " + offset));
				return false;
			}

			// check valid length
			boolean invalidLength = (length == 0) || (length < FileSystemServiceConstants.FULL_CONTENTS);
			// check the length is not bigger that the file size
			invalidLength = invalidLength || (length > service.getFileSize(completePath));
			if (invalidLength) {
				service.sendFileSystemEvent(FileSystemEvent.newFileSystemErrorEvent(getType(), completePath,
						FileSystemError.ERROR_INVALID_PARAMETER));
				service.sendReply(transactionId,
						service.generateError(
								FileSystemError.ERROR_INVALID_PARAMETER,
								"length: " + length));
				return false;
			}

			// check the file size is not larger that 2Mb (MAX_GET_FILE_SIZE)
			boolean maxFileSizeReached = (length == FileSystemServiceConstants.FULL_CONTENTS)
					&& (service.getFileSize(completePath) >= MAX_GET_FILE_SIZE);
			if ((length >= MAX_GET_FILE_SIZE) || maxFileSizeReached) {
				service.sendFileSystemEvent(FileSystemEvent.newFileSystemErrorEvent(getType(), completePath,
						FileSystemError.ERROR_INVALID_PARAMETER));
				service.sendReply(transactionId,
						service.generateError(
								FileSystemError.ERROR_INVALID_PARAMETER,
								(maxFileSizeReached ? "File " : "Chunk ")
										+ path + " too large, "
										+ "maximum length "
										+ (MAX_GET_FILE_SIZE - 1)
										+ " bytes"));
				return false;
			}
			long bytesRead = 0;
			long bytesToRead = 0;

			/* Bytes to send: length, or the rest of the file from the offset. */
			long remaining = length;
			if (length == FileSystemServiceConstants.FULL_CONTENTS) {
				remaining = service.getFileSize(completePath) - offset;
			}

			/* --- get_file_reply --- */

			ds.writeByte(getReplyCode());

			/* Special case for 0-bytes length. */
			if (remaining == 0) {
				service.sendReply(transactionId, baos.toByteArray());
				baos.reset();
				return true;
			}

			while (remaining > bytesRead) {

				bytesToRead = remaining - bytesRead;

				if (bytesToRead > MAX_BUFFER_SIZE) {
					/* Limit the chunk to the buffer size. */
					bytesToRead = MAX_BUFFER_SIZE;
				}

				byte[] aux = new byte[(int) bytesToRead];

				// Add data segment to the chunk
				boolean isLastChunk = bytesToRead + bytesRead == remaining;

				// Read bytes from offset
				int numBytesRead = service.readFileChunk(completePath, aux, offset, (int) bytesToRead, isLastChunk);
				// -1 ends the transfer and still counts as success.
				if (numBytesRead == -1) {
					return true;
				}

				// Only the first reply starts with the reply code; reset() clears the buffer, so
				// later replies hold file data alone.
				ds.write(aux, 0, numBytesRead);
				service.sendReply(transactionId, baos.toByteArray());

				bytesRead += numBytesRead;
				baos.reset();
			}
			return true;
		} catch (Exception e) {
			// Any failure, including a write to the reply stream, becomes an ERROR_FATAL reply.
			service.logException(e);
			service.sendFileSystemEvent(FileSystemEvent.newFileSystemErrorEvent(getType(), completePath,
					FileSystemError.ERROR_FATAL, e.getMessage()));
			service.sendReply(transactionId, service.generateError(FileSystemError.ERROR_FATAL,e.getMessage()));
			return false;
		} finally {
			baos.reset();
			try {baos.close();} catch (IOException e){}
			try {ds.close();} catch (IOException e){}

		}
	}


}
