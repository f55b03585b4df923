/*
 * Handles file system requests that arrive in chunks: it routes each transaction to a FileRequest
 * and sends replies, errors and events back through the messaging facility. The first chunk of a
 * transaction creates the request from its first byte, and the request stays in incomingRequests
 * until its last chunk is handled or a messaging error removes it. A request whose handleNewChunk
 * returns false is instead left for a delayed timer to remove. handleNewChunk synchronizes on the
 * table itself. The remaining methods pass file operations through to the
 * IFileSystemImplementation given at construction, working under a root directory normalized once
 * in the constructor.
 */
package com.android.com.digi.connector.core.facilities.messaging;

import com.android.com.digi.connector.core.events.FileSystemEvent;
import com.android.com.digi.connector.core.log.Logger;
import com.android.com.digi.connector.core.utils.ChecksumUtils;
import com.android.com.digi.connector.core.utils.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

/**
 * File System Service
 * 
 */
class FileSystemService implements MessagingServiceCallback, FileSystemServiceConstants {

	/**
	 * Maps transaction IDs, as Integer, to the FileRequest collecting that transaction's chunks.
	 */
	private Hashtable incomingRequests;

	private MessagingFacility messagingFacility;
	private String rootDir;
	private IFileSystemImplementation fileSystemImpl;

	public FileSystemService(MessagingFacility messagingFacility, IFileSystemImplementation fileSystemImpl) {
		incomingRequests = new Hashtable();

	    this.messagingFacility = messagingFacility;
	    this.fileSystemImpl = fileSystemImpl;

	    // The root is read once; backslashes become slashes and a trailing slash is added, so
	    // "C:\data" becomes "C:/data/". FileRequest.getFullPath can then join paths with a single
	    // separator.
	    this.rootDir = fileSystemImpl.getStorageRootDir();
	    rootDir = StringUtils.replace(rootDir, "\\", "/");
	    if (!rootDir.endsWith("/")) {
	        rootDir = rootDir + "/";
	    }
	}

	void sendReply(int transactionId, byte[] data) {
		// Target 2 is the file system service
		messagingFacility.sendReply(MessagingFacilityService.FILE_SYSTEM_SERVICE_ID, transactionId, new ByteArrayInputStream(data), data.length);
	}

	@Override
	public void handleNewChunk(int transactionId, boolean isRequest, byte[] data, boolean last) {
		synchronized (incomingRequests) {
			FileRequest request = null;
			if (isRequest && !incomingRequests.containsKey(new Integer(transactionId))) {
				// The first byte of a transaction's first chunk is the opcode that chooses the
				// request type.
				request = FileRequest.createFileRequest(data[0], transactionId, this);
				incomingRequests.put(new Integer(transactionId), request);
			}
			if (request == null && isRequest) {
				request = (FileRequest) incomingRequests.get(new Integer(transactionId));
			}
	
			try {
				// Chunks that arrive after a request has failed are ignored while its entry waits
				// for the timer.
				if (request.getStatus() == FileRequest.STATUS_ERROR) {
					// Request already failed; ignore further chunks.
					return;
				}
				// A false return leaves the request in the table, and a timer removes it after 10
				// seconds if its status is then STATUS_ERROR.
				if (!request.handleNewChunk(data, last)) {
					RequestErrorTimer requestErrorTimer = new RequestErrorTimer(request);
					requestErrorTimer.schedule(10000L);
					return;
				}
			} catch (IOException e) {
				// After an I/O exception the error is only logged, and control goes on to the
				// last-chunk cleanup below.
				logException(e);
			} catch (OutOfMemoryError e) {
			    // Running out of memory is reported both as an event and as an error reply to the
			    // sender; the entry is not removed here.
			    sendFileSystemEvent(FileSystemEvent.newFileSystemErrorEvent(FileSystemError.ERROR_OUT_OF_MEMORY));
				sendReply(transactionId, generateError(FileSystemError.ERROR_OUT_OF_MEMORY, null));
				return;
			}
	
			// A completed transaction is removed, so a later transaction can reuse its ID.
			if (last) {
				if (isRequest) {
					incomingRequests.remove(new Integer(transactionId));
				}
			}
		}
	}

	@Override
	public void handleError(int transactionId, boolean isRequest, boolean fromClientMessage, String description) {
		// Only errors on incoming requests remove an entry.
		if (fromClientMessage && isRequest) {
			incomingRequests.remove(new Integer(transactionId));
		}
	}

	@Override
	public void handleSendCompleted(int transactionId, boolean isRequest, InputStream inputStream) {
	}

	String getRootDir() {
		return rootDir;
	}
	
	/**
	 * This and the following methods forward to the file system implementation, so a FileRequest
	 * can reach storage through the service it holds.
	 */
	String getName(String path) {
	    return fileSystemImpl.getName(path);
	}

	long getLastModified(String path) {
	    return fileSystemImpl.getLastModified(path);
	}

	boolean fileExists(String path) {
	    return fileSystemImpl.fileExists(path);
	}

	boolean canRead(String path) {
	    return fileSystemImpl.canRead(path);
	}

	boolean canWrite(String path) {
	    return fileSystemImpl.canWrite(path);
	}

	boolean isDirectory(String path) {
	    return fileSystemImpl.isDirectory(path);
	}

	long getFileSize(String path) {
	    return fileSystemImpl.getFileSize(path);
	}

	boolean enoughStorageSizeAvailable(String dir, int size) {
	    return fileSystemImpl.enoughStorageSizeAvailable(dir, size);
	}

	boolean createFile(String path) throws Exception {
	    return fileSystemImpl.createFile(path);
	}

	void addDataToFile(String path, byte[] data, int offset, boolean append, boolean first) throws Exception {
	    fileSystemImpl.addDataToFile(path, data, offset, append, first);
	}

	int readFileChunk(String path, byte[] output, int offset, int initialOffset, boolean getFileSize) throws Exception {
	    return fileSystemImpl.readFileChunk(path, output, offset, initialOffset, getFileSize);
	}

	boolean checkSymbolicLink(String path) {
	    return fileSystemImpl.isSymbolicLink(path);
	}

	String[] listFiles(String path) {
	    return fileSystemImpl.listFiles(path);
	}

	boolean removeFile(String path) throws Exception {
	    return fileSystemImpl.removeFile(path);
	}

	byte[] getMD5Sum(String file) throws Exception {
	    return ChecksumUtils.getMD5Sum(file, fileSystemImpl);
	}

	byte[] getCRC32Checksum(String file) throws Exception {
	    return ChecksumUtils.getCRC32Checksum(file, fileSystemImpl);
	}

	/**
	 * Builds an error reply laid out as opcode, error ID, message length and message bytes, with
	 * the message encoded in the platform default charset. Example: ERROR_PATH_NOT_FOUND with hint
	 * "a.txt" gives "Path not found: a.txt", which is 21 bytes, so the reply is 24 bytes with 1
	 * and 21 in bytes 1 and 2.
	 */
	byte[] generateError(FileSystemError errorCode, String hint) {
		String message = errorCode.getDescription();
		if (hint != null && hint.length() > 0) {
			message = message + ": " + hint;
		}

		// The length byte counts the message bytes, so a longer message is cut at 255 bytes.
		byte[] text = message.getBytes();
		int length = Math.min(text.length, 255);
		byte[] data = new byte[3 + length];
		// Error reply code
		data[0] = (byte) ERROR_OPCODE;
		data[1] = (byte) errorCode.getID();
		data[2] = (byte) length;

		System.arraycopy(text, 0, data, 3, length);

		return data;
	}

	/**
	 * Events and log output go to the connector reached through the messaging facility's handler.
	 */
	void sendFileSystemEvent(FileSystemEvent event) {
	    messagingFacility.getHandler().getConnector().notifyEvent(event);
	}

	void logSystemError(String msg) {
	    Logger.logSystemError(messagingFacility.getHandler().getConnector().getLogger(), msg);
	}

	void logException(Exception e) {
	    Logger.logException(messagingFacility.getHandler().getConnector().getLogger(), e);
	}
	
	/**
	 * Timers already scheduled still run, and they remove entries by transaction ID.
	 */
	void clearRequests() {
	    incomingRequests.clear();
	}

	/**
	 * Timer that removes a failed request from the request table.
	 * 
	 */
	private class RequestErrorTimer extends Timer {
		private FileRequest request;
		private TimerTask task;

		/**
		 * Each timer runs its own daemon thread, so a pending timer does not keep the JVM alive.
		 */
		RequestErrorTimer(FileRequest request) {
			super("File Request remove", true);
			this.request = request;
			this.task = new TimerTask() {
				public void run() {
					// If the request is no longer in STATUS_ERROR when the delay ends, nothing is
					// removed and the timer is not cancelled.
					if (RequestErrorTimer.this.request == null || RequestErrorTimer.this.request.status != FileRequest.STATUS_ERROR) {
						return;
					}
					incomingRequests.remove(new Integer(RequestErrorTimer.this.request.transactionId));
					this.cancel();

					// Cancelling the timer itself ends its background thread, and purge drops the
					// cancelled task from its queue.
					RequestErrorTimer.this.cancel();
					RequestErrorTimer.this.purge();
				}
			};
		}

		/**
		 * Runs the task once, after delay milliseconds.
		 */
		void schedule(long delay) {
			schedule(task, delay);
		}
	}

}
