package com.android.com.digi.connector.core.facilities.firmware;

import java.util.List;

/**
 * Interface that all classes implementing firmware update should 
 * follow in order to handle the firmware update.
 * 
 */
public interface IFirmwareUpdateImplementation extends FirmwareConstants {

	// Methods.
	/**
	 * Retrieves a list of all supported targets in the device.
	 * 
	 * @return The supported targets on the device.
	 * 
	 * @see FirmwareTarget
	 */
	public List<FirmwareTarget> getFirmwareTargets();
	
	/**
	 * Notifies that an update to a new firmware version is requested.
	 * 
	 * @param target The target to which the firmware will be updated.
	 * @param version The version of the new firmware.
	 * @param size The size of the binary.
	 * @param sourceFileName The file name.
	 * @param path The target path.
	 * @param fileType The file type associated with the firmware.
	 * 
	 * @return The result code of the update request.
	 */
	public int acceptUpdateRequest(int target, String version, int size,
			String sourceFileName, String path, String fileType);

	/**
	 * Handles a new received chunk of firmware data.
	 * 
	 * @param target The target to which the received data will be written.
	 * @param offset The offset inside the whole firmware binary.
	 * @param binaryData Firmware binary chunk data.
	 * 
	 * @return Whether the data was written correctly.
	 */
	public boolean handleNewDataChunk(int target, int offset, byte[] binaryData);
	
	/**
	 * Notifies that a device has finished downloading new firmware for the given target.
	 * 
	 * @param target The target that has finished the firmware update.
	 * @param size The number of bytes received.
	 * @param md5checksum The checksum of the firmware binary.
	 * 
	 * @return The result code of the completion operation.
	 */
	public int downloadComplete(int target, int size, byte[] md5checksum);
	
	/**
	 * Notifies that a device has not been able to download new firmware for the given target.
	 * 
	 * @param target The target whose firmware download was aborted.
	 * @param code The status code.
	 * @param fromServer Whether the download was aborted from the server or not.
	 */
	public void downloadAbort(int target, int code, boolean fromServer);
	
	/**
	 * Resets the device in order to install the firmware.
	 * 
	 * @param target The target to reset.
	 */
	public void resetTarget(int target);
	
	/**
	 * Indicates that the library is asking whether firmware updates are allowed or not.
	 * 
	 * @return {@code true} if firmware updates are allowed, {@code false} otherwise.
	 */
	public boolean allowFirmwareUpdates();
	
	/**
	 * Retrieves the current firmware download status.
	 * 
	 * @return The current firmware download status.
	 */
	public FirmwareDownloadStatus getFirmwareDownloadStatus();
	
	/**
	 * Retrieves the current version of the target.
	 * 
	 * @param target The target you want to retrieve the firmware version of.
	 * 
	 * @return The current firmware version of the target. Return {@code null} if this target is invalid or 
	 * if there is no firmware version for the given target.
	 */
	public String getTargetVersion(int target);
	
}
