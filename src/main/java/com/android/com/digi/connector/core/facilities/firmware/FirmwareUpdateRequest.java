package com.android.com.digi.connector.core.facilities.firmware;

import com.android.com.digi.connector.core.events.FirmwareEvent;
import com.android.com.digi.connector.core.facilities.MessageImpl;
import com.android.com.digi.connector.core.utils.ByteUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Represents an update request, indicating the target and the version
 * where the firmware will be updated, as well as its size.
 *
 */
class FirmwareUpdateRequest implements FirmwareConstants {
	
	// Constants.
	/**
	 * Seconds to wait until a new <i>Download Complete</i> response is received, 
	 * otherwise a new target list is sent.
	 */
	private static final int DOWNLOAD_COMPLETE_RESPONSE_TIMEOUT = 30;
	
	// Variables.
	/**
	 * The target to which the firmware will be updated.
	 */
	private FirmwareTarget target;
	
	/**
	 * The version of the new firmware.
	 */
	private String newVersion;
	
	/**
	 * The size of the new firmware image.
	 */
	private int size;
	
	/**
	 * The firmware update implementation.
	 */
	private IFirmwareUpdateImplementation fwUpdateImpl;
	
	/**
	 * Facility owner of the firmware update.
	 */
	private FirmwareFacility facility;
	
	/**
	 * The source file name.
	 */
	private String sourceFileName;
	
	/**
	 * Set true only after downloadComplete() returns. The timer task reads it to stop resending
	 * the target list.
	 */
	private volatile boolean completeDownloadResponseReady = false;
	
	/**
	 * Created on demand in handleComplete() and discarded by stopCheckingDownloadComplete().
	 */
	private Timer downloadCompleteTimer;
	
	/**
	 * The task that checks whether the <i>Download Complete Response</i> was
	 * received. If it was not received after the timeout, a new target list
	 * is sent to the server.
	 */
	private TimerTask checkDownloadCompleteTask = null;
	
	/**
	 * Class constructor. Instantiates a new <code>FirmwareUpdateRequest</code> with 
	 * the given parameters.
	 * 
	 * @param target   The target to which the firmware will be updated.
	 * @param newVersion The version of the binary.
	 * @param size       The size of the binary.
	 * @param sourceFileName The source file name of the binary.
	 * @param facility      The facility owner of the firmware update.
	 */
	public FirmwareUpdateRequest(FirmwareTarget target, String newVersion, 
			int size, String sourceFileName,FirmwareFacility facility) {
		this.target = target;
		this.newVersion = newVersion;
		this.size = size;
		this.facility = facility;
		// The facility must be non-null. The implementation it returns may be null; chunks are
		// then not written and completion reports DOWNLOAD_COMPLETE_STATUS_ERROR.
		this.fwUpdateImpl = facility.getFirmwareUpdateImplementation();
		this.sourceFileName = sourceFileName;
	}
	
	/**
	 * Returns the target to which the firmware will be updated.
	 * 
	 * @return The target to which the firmware will be updated.
	 */
	public FirmwareTarget getTarget() {
		return target;
	}
	
	/**
	 * Retrieves the target to which the firmware will be updated.
	 * 
	 * @return The target number.
	 */
	public int getTargetNumber() {
		return target.getTarget();
	}
	
	/**
	 * Returns the firmware update size in bytes.
	 * 
	 * @return The firmware update size in bytes.
	 */
	public int getUpdateSize() {
		return size;
	}
	
	/**
	 * Retrieves the firmware update's new version.
	 * 
	 * @return The new firmware version.
	 */
	public String getNewVersion() {
		return newVersion;
	}
	
	/**
	 * Retrieves the source file name of the update.
	 * 
	 * @return The source file name.
	 */
	public String getSourceFileName() {
		return sourceFileName;
	}
	
	/**
	 * Callback that handles each of the received firmware chunks.
	 * 
	 * @param offset     The offset inside the whole firmware binary.
	 * @param binaryData The chunk of the firmware binary.
	 * @param sendACK    Whether to send an ACK response.
	 */
	public void handleNewChunk(int offset, byte[] binaryData, boolean sendACK) {
		boolean success = false;
		
		// Without an implementation success stays false, so the ACK carries status 1.
		if (fwUpdateImpl != null)
			success = fwUpdateImpl.handleNewDataChunk(target.getTarget(), offset, binaryData);
		
		// Do not send ACK unless it was requested through the flag.
		if (!sendACK)
			return;
		
		// Generate the ACK message data.
		byte[] messageArray = new byte[7];
		// ACK message code.
		messageArray[OPCODE_OFFSET] = OPCODE_FIRMWARE_BINARY_BLOCK_ACK;
		// Target 'ACKed'.
		messageArray[TARGET_OFFSET] = (byte) target.getTarget();
		// 'ACKed' by offset.
		System.arraycopy(ByteUtils.intToByteArray(offset), 0, messageArray, BINARY_BLOCK_ACK_OFFSET_OFFSET, OFFSET_LENGTH);
		// Status of the operation.
		int status = 0;
		// ACK layout, 7 bytes: [0]=opcode, [1]=target as a byte (values above 255 wrap),
		// [2..5]=offset, [6]=status, 0 on success and 1 on failure.
		if (!success)
			status = 1;
		messageArray[BINARY_BLOCK_ACK_STATUS_OFFSET] = (byte) status;
		facility.sendFirmwareEvent(FirmwareEvent.newFirmwareBinaryBlockACKEvent(getTargetNumber(), offset, status));
		
		MessageImpl message = new MessageImpl(messageArray);
		facility.writeMessage(message);
	}
	
	/**
	 * Callback called when the firmware download has finished.
	 * 
	 * @param size     The number of bytes received.
	 * @param checksum The checksum of the firmware binary.
	 */
	public void handleComplete(int size, byte[] checksum) {
		// The error status is what is sent when there is no implementation to call.
		int status = DOWNLOAD_COMPLETE_STATUS_ERROR;
		if (fwUpdateImpl != null) {
			completeDownloadResponseReady = false;
			// A fresh task is needed on every call because Timer.schedule() throws
			// IllegalStateException for a task that was already scheduled or cancelled.
			declareCheckDownloadCompleteTask();
			
			if (downloadCompleteTimer == null)
				downloadCompleteTimer = new Timer();
			
			// First check after 30 s, then every 30 s (30 * 1000 ms). It is scheduled before
			// downloadComplete() so that a slow completion still triggers the target list resend.
			downloadCompleteTimer.schedule(checkDownloadCompleteTask, DOWNLOAD_COMPLETE_RESPONSE_TIMEOUT * 1000, DOWNLOAD_COMPLETE_RESPONSE_TIMEOUT * 1000);
			
			status = fwUpdateImpl.downloadComplete(target.getTarget(), size, checksum);
			completeDownloadResponseReady = true;
		}
		
		// Complete answer layout, 11 bytes: [0]=opcode, [1]=target byte, [2..5]=version,
		// [6..9]=first 4 checksum bytes, [10]=status. The checksum must be non-null and hold at least
		// 4 bytes, or arraycopy throws.
		byte[] messageArray = new byte[11];
		// Download complete answer code.
		messageArray[OPCODE_OFFSET] = OPCODE_FIRMWARE_DOWNLOAD_COMPLETE_RESPONSE;
		// Target completed.
		messageArray[TARGET_OFFSET] = (byte) target.getTarget();
		
		// Copy the new version, checksum and status code to the array.
		System.arraycopy(ByteUtils.versionToByteArray(newVersion), 0, messageArray, VERSION_OFFSET, VERSION_LENGTH);
		System.arraycopy(checksum, 0, messageArray, DOWNLOAD_COMPLETE_RESPONSE_CHECKSUM_OFFSET, CHECKSUM_LENGTH);
		messageArray[DOWNLOAD_COMPLETE_RESPONSE_STATUS_OFFSET] = (byte) status;
		facility.sendFirmwareEvent(FirmwareEvent.newFirmwareCompleteAnswerEvent(getTargetNumber(),
				getNewVersion(), checksum, status));
		
		MessageImpl message = new MessageImpl(messageArray);
		facility.writeMessage(message);
	}
	
	private void declareCheckDownloadCompleteTask() {
		checkDownloadCompleteTask = new TimerTask() {
			@Override
			public void run() {
				// Stops once the completion result is ready or the handler is no longer running.
				// Otherwise it resends on every period.
				if (completeDownloadResponseReady || !facility.getHandler().isRunning()) {
					stopCheckingDownloadComplete();
					return;
				}
				
				// Send the target list message again.
				facility.sendTargetListMessage();
			}
		};
	}
	
	/**
	 * Does nothing when nothing is scheduled, so it can be called repeatedly, including from the
	 * timer task itself.
	 */
	protected void stopCheckingDownloadComplete() {
		if (checkDownloadCompleteTask != null) {
			checkDownloadCompleteTask.cancel();
			checkDownloadCompleteTask = null;
		}
		
		if (downloadCompleteTimer != null) {
			downloadCompleteTimer.cancel();
			downloadCompleteTimer.purge();
			downloadCompleteTimer = null;
		}
	}
	
	/**
	 * Called to abort the update due to error.
	 * 
	 * @param errorStatus The reason of the abort.
	 * @param fromServer Whether the abort was initiated by the server.
	 */
	public void handleAbort(int errorStatus, boolean fromServer) {
		// Stop checking the complete download response.
		stopCheckingDownloadComplete();
		
		// The resend timer is stopped even when there is no implementation to notify.
		if (fwUpdateImpl != null)
			fwUpdateImpl.downloadAbort(target.getTarget(), errorStatus, fromServer);
	}
}
