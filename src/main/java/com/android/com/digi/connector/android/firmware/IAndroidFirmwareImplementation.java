package com.android.com.digi.connector.android.firmware;

import com.android.com.digi.connector.core.facilities.firmware.FirmwareTarget;

import java.io.File;

/**
 * Interface that must be implemented by those classes that want to provide a
 * valid Android implementation of the firmware update utility. These
 * implementation will have to handle all method calls using FW file or FW Data
 * Chunks depending on the implementation.
 * <p>
 * Using the file mode will make Connector store the FW file in a temporary
 * file and report it to the client. If at any point the client wants to abort
 * the FW transfer, it has to return an error value from one of the callback
 * methods.
 * <p>
 * Once a successful FW transfer takes place, the client must override
 * {@code getTargetVersion} to update its version visible to the remote server.
 * 
 * 
 */
public interface IAndroidFirmwareImplementation {

	/**
	 * This method is called when a FW update request is received and it tells
	 * Connector whether we, as the client, want to proceed with the update by
	 * returning {@code 0}.
	 * <p>
	 * If the FW implementation uses FW files ("file_completed" is set in the
	 * firmware file notify property) Connector will write the incoming data to
	 * a file and deliver it through {@link #fileReceived(File)}. It is
	 * important to note, that data chunks will not be delivered when this
	 * mode is used.
	 * 
	 * @param updateTarget
	 *            Target with all the necessary information to deal with the FW
	 *            update.
	 * @param downloadSize
	 *            Size of the incoming FW data in bytes.
	 * @param fileName
	 *            The FW file name.
	 * @return The FW transmission status, 0 if we want to proceed with the
	 *         update.
	 */
	public int firmwareUpdateStart(FirmwareTarget updateTarget, int downloadSize, String fileName);

	/**
	 * Tells the client that it received a new chunk of data as part of the FW
	 * process and it must check it before returning the call to this method
	 * accepting (true) or rejecting (false) to proceed with the update. Data
	 * will not be stored.
	 * <p>
	 * If "chunk_received" is used as the firmware file notify property value,
	 * only this method and
	 * {@link IAndroidFirmwareImplementation#dataChunkDownloadComplete(byte[])}
	 * will be called and no temporary file will be created.
	 * 
	 * @param data
	 *            New incoming data chunk.
	 * @return {@code true} to proceed with the update.
	 */
	public boolean dataChunkReceived(byte[] data);

	/**
	 * Tells the client that the FW data transfer is complete and asks to
	 * evaluate if the FW update process was successful (by checking the given
	 * CRC), updating the version and such in the case that it was a success.
	 * 
	 * @param crc
	 *            Firmware CRC.
	 * @return 0 if the process was successful. Any other value indicates that
	 *         the process was not successful.
	 */
	public int dataChunkDownloadComplete(byte[] crc);

	/**
	 * Returns the version of the target with the given id.
	 * 
	 * @param target
	 *            Target-id of the target we want to get the version.
	 * @return Version of the target.
	 */
	public String getTargetVersion(int target);

	/**
	 * Tells the client that the file transfer finished and asks whether we,
	 * as the client, can proceed with that file (if so, return true). If
	 * "file_completed" is set in the firmware file notify parameter, this is
	 * the method called at the end of the file downloading process.
	 * 
	 * @param file
	 *            The new temporary FW file.
	 * @return {@code true} to flag the FW update as successfully handled. Any
	 *         other case will be flagged as a bad image (status 2) when
	 *         responding to the server.
	 */
	public boolean fileReceived(File file);

	/**
	 * Called when there is an issue with the update, mostly when an exception
	 * occurs.
	 */
	public void firmwareUpdateError();

	/**
	 * The FW download was aborted by the server.
	 * 
	 * @param reason
	 *            Reason of the abort.
	 */
	public void firmwareDownloadAbort(int reason);

	/**
	 * Resets the given target
	 * 
	 * @param targetID
	 *            Target ID
	 */
	public void resetTarget(int targetID);
}
