package com.android.com.digi.connector.core.facilities.firmware;

/**
 * Information about firmware target and its updates.
 *
 *
 * @see IFirmwareUpdateImplementation#getFirmwareDownloadStatus()
 */
public class FirmwareDownloadStatus {
	
	/**
	 * The last firmware update started successfully.
	 * 
	 */
	public static final int DOWNLOAD_STATUS_OK = 0;
	
	/**
	 * There was an error in the last firmware update but
	 * the fallback firmware started successfully.
	 * 
	 */
	public static final int DOWNLOAD_STATUS_ERROR_USING_OLD_VERSION = 1;
	
	/**
	 * There was an error in the last firmware update.
	 * 
	 * <p>The device is not using the fallback firmware.</p>
	 */
	public static final int DOWNLOAD_STATUS_ERROR_NOT_EVEN_USING_OLD_VERSION = 2;
	
	/**
	 * The information about the target is not correctly parsed
	 * by the user implementation of {@code IFirmwareUpdateImplementation}.
	 */
	public static final int DOWNLOAD_STATUS_ERROR_BAD_TARGET_INFO = 3;
	
	private int target;
	private int status;
	private byte[] newVersion = null;
	private byte[] oldVersion = null;
	
	/**
	 * Creates a new {@code FirmwareDownloadStatus} with the given target and status.
	 * 
	 * @param target The firmware target ID.
	 * @param status The firmware update status.
	 * @param oldVersion Information about old version of the firmware: firmware bytes
	 *                   such as version + release, checksum, etc.
	 * 
	 * @see #DOWNLOAD_STATUS_ERROR_BAD_TARGET_INFO
	 * @see #DOWNLOAD_STATUS_ERROR_NOT_EVEN_USING_OLD_VERSION
	 * @see #DOWNLOAD_STATUS_ERROR_USING_OLD_VERSION
	 * @see #DOWNLOAD_STATUS_OK
	 */
	public FirmwareDownloadStatus(int target, int status, byte[] oldVersion) {
		// The target is sent as one unsigned byte, so only 0 to 255 is accepted.
		if (target < 0 || target > 0xFF)
			throw new IllegalArgumentException("Invalid target id.");
		// Only the four DOWNLOAD_STATUS_* values, 0 to 3, are accepted.
		if (status < DOWNLOAD_STATUS_OK || status > DOWNLOAD_STATUS_ERROR_BAD_TARGET_INFO)
			throw new IllegalArgumentException("Invalid status code.");
		this.target = target;
		this.status = status;
		// A copy is kept so later changes to the caller's array do not alter this status. A null
		// argument leaves the old version unset.
		if (oldVersion != null) {
			this.oldVersion = new byte[oldVersion.length];
			System.arraycopy(oldVersion, 0, this.oldVersion, 0, oldVersion.length);
		}
	}
	
	/**
	 * Returns the firmware target.
	 * 
	 * @return The firmware target ID.
	 */
	public int getTarget() {
		return target;
	}
	
	/**
	 * Returns the firmware update status.
	 * 
	 * @return The status of the firmware update.
	 */
	public int getStatus() {
		return status;
	}
	
	/**
	 * Sets the information about the new version of the firmware.
	 * 
	 * @param version The information about new version of the firmware: firmware bytes
	 *                such as version + release, checksum, etc.
	 */
	public void setNewVersion(byte[] version) {
		// A null argument is ignored and keeps any version set earlier. Otherwise a copy is
		// stored.
		if (version != null)
			this.newVersion = version.clone();
	}
	
	/**
	 * Returns the information about the new version of the firmware.
	 * 
	 * @return The information about the new version of the firmware: firmware bytes.
	 */
	public byte[] getNewVersion() {
		// A fresh copy is returned on each call, so callers cannot change the stored bytes.
		if (newVersion == null)
			return null;
		byte[] version = new byte[newVersion.length];
		System.arraycopy(newVersion, 0, version, 0, version.length);
		return version;
	}
	
	/**
	 * Returns the information about the old version of the firmware.
	 * 
	 * @return The information about the old version of the firmware:
	 *         firmware bytes.
	 */
	public byte[] getOldVersion() {
		// Same copy rule as getNewVersion.
		if (oldVersion == null)
			return null;
		byte[] version = new byte[oldVersion.length];
		System.arraycopy(oldVersion, 0, version, 0, version.length);
		return version;
	}
	
}
