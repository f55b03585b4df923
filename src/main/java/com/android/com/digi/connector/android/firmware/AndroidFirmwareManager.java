package com.android.com.digi.connector.android.firmware;

import com.android.com.digi.connector.android.IAndroidPlatformCustomization;
import com.android.com.digi.connector.android.preferences.IAndroidConnectorPreferences;
import com.android.com.digi.connector.core.facilities.firmware.FirmwareConstants;
import com.android.com.digi.connector.core.facilities.firmware.FirmwareDownloadStatus;
import com.android.com.digi.connector.core.facilities.firmware.FirmwareTarget;
import com.android.com.digi.connector.core.facilities.firmware.FirmwareTargetsParser;
import com.android.com.digi.connector.core.facilities.firmware.IFirmwareUpdateImplementation;
import com.android.com.digi.connector.core.log.Logger;
import com.android.com.digi.connector.core.utils.ByteUtils;
import com.android.com.digi.connector.core.utils.ChecksumUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * The {@code AndroidFirmwareManager} implements the
 * {@code IFirmwareUpdateImplementation} interface to provide all the necessary
 * Android methods to manage the Firmware features of Connector.
 * 
 */
public class AndroidFirmwareManager implements IFirmwareUpdateImplementation {

	// Constants.
	/**
	 * Local name of the raw resource that contains the firmware targets
	 * definition file.
	 */
	private static final String FIRMWARE_TARGETS_FILE = "firmware_targets"; //$NON-NLS-1$
	/** <iDigi> firmware properties/parameters */
	public static final String PARAM_FIRMWARE_FILE_NOTIFY = "firmware_file_notify"; //$NON-NLS-1$
	public static final String FIRMWARE_FILE_NOTIFY_FILE = "file_completed"; //$NON-NLS-1$
	public static final String FIRMWARE_FILE_NOTIFY_CHUNK = "chunk_received"; //$NON-NLS-1$
	/** Device Cloud firmware properties defaults */
	public static final String DEFAULT_FIRMWARE_FILE_NOTIFY = FIRMWARE_FILE_NOTIFY_FILE;

	// Variables.
	private File tempFirmwareFile;
	private int fileSize;
	private int downloadSize;
	private FileOutputStream outputStream;
	private FirmwareDownloadStatus fwDownloadStatus;
	private Map<Integer, FirmwareTarget> resultTargets;

	/* Android specific */
	private IAndroidPlatformCustomization androidPlatformCustomization;
	private IAndroidFirmwareImplementation androidFirmwareImpl;

	/* Manager */
	private List<FirmwareTarget> firmwareTargets;

	/**
	 * Class constructor. Instantiates a new {@code AndroidFirmwareManager} with
	 * the given parameters.
	 * 
	 * @param androidPlatformCustomization
	 *            Android specific implementation.
	 */
	public AndroidFirmwareManager(
			IAndroidPlatformCustomization androidPlatformCustomization) {
		this(androidPlatformCustomization, null);
	}

	/**
	 * Class constructor. Instantiates a new {@code AndroidFirmwareManager} with
	 * the given parameters.
	 * 
	 * @param androidPlatformCustomization
	 *            Android specific implementation.
	 * @param androidFirmwareImpl
	 *            Android firmware implementation.
	 */
	public AndroidFirmwareManager(
			IAndroidPlatformCustomization androidPlatformCustomization,
			IAndroidFirmwareImplementation androidFirmwareImpl) {
		this.androidPlatformCustomization = androidPlatformCustomization;
		this.androidFirmwareImpl = androidFirmwareImpl;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see facilities.firmware.IFirmwareUpdateImplementation#getFirmwareTargets()
	 */
	@Override
	public List<FirmwareTarget> getFirmwareTargets() {
		// Loaded once and cached. getTarget reads this field directly, so this must run before any
		// target lookup. A missing resource leaves an empty list.
		if (firmwareTargets == null) {
			int resID = androidPlatformCustomization
					.getContext()
					.getResources()
					.getIdentifier(
							FIRMWARE_TARGETS_FILE,
							"raw", //$NON-NLS-1$
							androidPlatformCustomization.getContext()
									.getPackageName());
			// getIdentifier returns 0 when no raw resource with this name exists in the
			// application package.
			if (resID == 0) {
				firmwareTargets = new Vector<FirmwareTarget>();
				Logger.logSystemInfo(androidPlatformCustomization.getConnectorLogger(), "File '" //$NON-NLS-1$
						+ FIRMWARE_TARGETS_FILE
						+ "' not found, using auto generated targets."); //$NON-NLS-1$
			} else
				firmwareTargets = FirmwareTargetsParser
						.parseFirmwareTargets(androidPlatformCustomization
								.getContext().getResources()
								.openRawResource(resID));
		}
		return firmwareTargets;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see facilities.firmware.IFirmwareUpdateImplementation#acceptUpdateRequest(int,
	 * java.lang.String, int, java.lang.String, java.lang.String,
	 * java.lang.String)
	 */
	@Override
	public int acceptUpdateRequest(int target, String version,
			int size, String fileName, String targetLabel, String targetRegex) {

		// Get the module configuration.
		String value = getParameterValue(PARAM_FIRMWARE_FILE_NOTIFY);
		// A parameter that was never set falls back to file mode.
		if (value == null)
			value = DEFAULT_FIRMWARE_FILE_NOTIFY;

		// Both counters reset for each request, and downloadComplete requires them to match.
		fileSize = size;
		downloadSize = 0;
		FirmwareTarget updateTarget = getTarget(target);
		if (value.equals(FIRMWARE_FILE_NOTIFY_FILE)) {
			String path = getTarget(target).getTargetPath();
			if (path == null)
				tempFirmwareFile = new File(fileName);
			else {
				// The separator is added only to a non-empty path that lacks one, e.g. "fw" and
				// "a.bin" give "fw/a.bin". An empty path keeps the name relative to the working
				// directory.
				if (path.length() > 0
						&& !path.endsWith(File.separator))
					path += File.separator;
				tempFirmwareFile = new File(path + fileName);
			}
			try {
				// Canonical paths reject names such as "../a.bin" that resolve outside the target
				// path. A null or empty path is checked against the working directory.
				if (!isInsideDirectory(tempFirmwareFile, path)) {
					Logger.logSystemError(androidPlatformCustomization.getConnectorLogger(),
							"Firmware file name '" //$NON-NLS-1$
								+ fileName
								+ "' does not resolve inside the target path"); //$NON-NLS-1$
					tempFirmwareFile = null;
					return FirmwareConstants.DOWNLOAD_RESPONSE_TYPE_DOWNLOAD_DENIED;
				}
			} catch (IOException e) {
				Logger.logException(androidPlatformCustomization.getConnectorLogger(), e);
				tempFirmwareFile = null;
				return FirmwareConstants.DOWNLOAD_RESPONSE_TYPE_ERROR;
			}
			// A file left with the same name is removed, so the download starts from an empty
			// file.
			if (tempFirmwareFile.exists())
				tempFirmwareFile.delete();

			try {
				File pathFile = tempFirmwareFile.getParentFile();
				if (pathFile != null
						&& !pathFile.exists()
						&& pathFile.getPath().length() > 1)
					pathFile.mkdirs();
				tempFirmwareFile.createNewFile();
				// Stays open across chunks until closeStream; each handleNewDataChunk appends to
				// it.
				outputStream = new FileOutputStream(tempFirmwareFile);
			} catch (FileNotFoundException e) {
				Logger.logException(androidPlatformCustomization.getConnectorLogger(), e);

				return FirmwareConstants.DOWNLOAD_RESPONSE_TYPE_ERROR;
			} catch (SecurityException e) {
				Logger.logException(androidPlatformCustomization.getConnectorLogger(), e);

				return FirmwareConstants.DOWNLOAD_RESPONSE_TYPE_DOWNLOAD_DENIED;
			} catch (IOException e) {
				Logger.logException(androidPlatformCustomization.getConnectorLogger(), e);

				return FirmwareConstants.DOWNLOAD_RESPONSE_TYPE_ERROR;
			}
		}

		// Holds a per-request copy of the target. An empty label or regex in the request keeps the
		// configured value.
		if (resultTargets == null)
			resultTargets = new HashMap<Integer, FirmwareTarget>(0);
		FirmwareTarget resultFT = new FirmwareTarget(target,
				updateTarget.getAvailableSize(),
				targetLabel.length() != 0 ? targetLabel : updateTarget.getLabel(),
				targetRegex.length() != 0 ? targetRegex
						: updateTarget.getRegex());
		resultFT.setAllowUpdate(updateTarget.isUpdateAllowed());
		resultFT.setTargetPath(updateTarget.getTargetPath());
		resultTargets.put(target, resultFT);

		// Calls the method of the Implementation if available.
		if (androidFirmwareImpl != null) {
			int answer = androidFirmwareImpl.firmwareUpdateStart(updateTarget,
					size, fileName);
			// A nonzero answer from the implementation rejects the update and drops the stored
			// copy.
			if (answer != FirmwareConstants.DOWNLOAD_RESPONSE_TYPE_OK) {
				closeStream();
				removeResultTarget(target);
			}
			return answer;
		}

		return FirmwareConstants.DOWNLOAD_RESPONSE_TYPE_OK;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see facilities.firmware.IFirmwareUpdateImplementation#handleNewDataChunk(int,
	 * int, byte[])
	 */
	@Override
	public boolean handleNewDataChunk(int target, int offset, byte[] dataChunk) {
		boolean success = true;
		// Counted before the mode is checked, so a chunk adds to the total even when it is not
		// stored.
		downloadSize += dataChunk.length;

		// Get the module configuration.
		String value = getParameterValue(PARAM_FIRMWARE_FILE_NOTIFY);
		if (value == null)
			value = DEFAULT_FIRMWARE_FILE_NOTIFY;

		if (value.equals(FIRMWARE_FILE_NOTIFY_FILE)) {
			if (outputStream != null) {
				try {
					outputStream.write(dataChunk);
				} catch (IOException e) {
					// On a write failure the stream is closed, the copy dropped and the
					// implementation notified before false is returned.
					closeStream();
					removeResultTarget(target);
					if (androidFirmwareImpl != null)
						androidFirmwareImpl.firmwareUpdateError();

					Logger.logException(androidPlatformCustomization.getConnectorLogger(), e);
					return false;
				}
			}
		} else if (value.equals(FIRMWARE_FILE_NOTIFY_CHUNK)) {
			// In chunk mode without an implementation, each chunk is accepted and discarded.
			if (androidFirmwareImpl != null) {
				success = androidFirmwareImpl.dataChunkReceived(dataChunk);
				if (!success) {
					closeStream();
					removeResultTarget(target);
				}
			}
		}
		return success;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see facilities.firmware.IFirmwareUpdateImplementation#downloadComplete(int,
	 * int, byte[])
	 */
	@Override
	public int downloadComplete(int target, int size, byte[] checksum) {
		int status = FirmwareConstants.DOWNLOAD_COMPLETE_STATUS_OK;

		// Check if the file downloaded is corrupt.
		if (fileSize != downloadSize) {
			// The sum of chunk lengths must equal the size announced at acceptance. For example,
			// 1000 announced and 998 received returns an error before any checksum is read.
			Logger.logSystemError(androidPlatformCustomization.getConnectorLogger(), 
						"Downloaded file size (" //$NON-NLS-1$
							+ downloadSize
							+ " bytes) is not equal to complete firmware file size (" //$NON-NLS-1$
							+ fileSize + " bytes)"); //$NON-NLS-1$
			closeStream();
			removeResultTarget(target);
			return FirmwareConstants.DOWNLOAD_COMPLETE_STATUS_ERROR;
		}

		// Get the module configuration.
		String value = getParameterValue(PARAM_FIRMWARE_FILE_NOTIFY);
		if (value == null)
			value = DEFAULT_FIRMWARE_FILE_NOTIFY;

		if (value.equals(FIRMWARE_FILE_NOTIFY_FILE)) {
			// Check the CRC of the downloaded file.
			if (ByteUtils.byteArrayToInt(checksum, 0) != 0) {
				// A checksum that reads as int 0 skips verification. Otherwise the CRC32 of the
				// written file must match byte for byte.
				try {
					byte[] calculatedCRC = ChecksumUtils
							.getCRC32Checksum(new FileInputStream(tempFirmwareFile));

					if (!ByteUtils.compareByteArrays(checksum, calculatedCRC)) {
						closeStream();
						removeResultTarget(target);
						return FirmwareConstants.DOWNLOAD_COMPLETE_STATUS_CHECKSUM_ERROR;
					}
				} catch (Exception e) {
					closeStream();
					removeResultTarget(target);
					Logger.logException(androidPlatformCustomization.getConnectorLogger(), e);
					return FirmwareConstants.DOWNLOAD_COMPLETE_STATUS_CHECKSUM_ERROR;
				}
			}

			// Calls the method of the Implementation if available.
			if (androidFirmwareImpl != null
					&& !androidFirmwareImpl.fileReceived(tempFirmwareFile)) {
				// The implementation declining the file is reported as an error.
				status = FirmwareConstants.DOWNLOAD_COMPLETE_STATUS_ERROR;
			}
		} else if (value.equals(FIRMWARE_FILE_NOTIFY_CHUNK)) {
			if (androidFirmwareImpl != null) {
				status = androidFirmwareImpl.dataChunkDownloadComplete(checksum);
			}
		}

		// Create the firmware download status information.
		if (status == FirmwareConstants.DOWNLOAD_COMPLETE_STATUS_OK) {
			// Only a fully successful update replaces the configured target with the request's
			// copy, so later getFirmwareTargets calls report the overrides.
			FirmwareTarget newTarget = resultTargets.get(target);

			// Now we replace the original target with the modified one.
			FirmwareTarget oldTarget = null;
			ArrayList<FirmwareTarget> newTargets = new ArrayList<FirmwareTarget>();
			for (FirmwareTarget t : getFirmwareTargets()) {
				if (t.getTarget() == newTarget.getTarget()) {
					newTargets.add(newTarget);
					oldTarget = t;
				} else
					newTargets.add(t);
			}

			// The previous list object is emptied, so any list returned earlier by
			// getFirmwareTargets is now empty.
			firmwareTargets.clear();
			firmwareTargets = newTargets;

			byte[] oldVersion = null;
			// A failure to read or convert the old version leaves it null. Without an
			// implementation, getTargetVersion returns null.
			try {
				oldVersion = ByteUtils.versionToByteArray(getTargetVersion(oldTarget
						.getTarget()));
			} catch (Exception e) {
			}
			// Stored for a single read by getFirmwareDownloadStatus.
			fwDownloadStatus = new FirmwareDownloadStatus(newTarget
					.getTarget(), FirmwareDownloadStatus.DOWNLOAD_STATUS_OK,
					oldVersion);
		}

		// Runs on every status, so the stream and the copy never outlive the download. The written
		// file is kept.
		closeStream();
		removeResultTarget(target);
		return status;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see facilities.firmware.IFirmwareUpdateImplementation#downloadAbort(int,
	 * int, boolean)
	 */
	@Override
	public void downloadAbort(int target, int reason, boolean abortByServer) {
		closeStream();
		removeResultTarget(target);
		// An aborted download also deletes the partial file.
		if (tempFirmwareFile != null && tempFirmwareFile.exists())
			tempFirmwareFile.delete();
		tempFirmwareFile = null;
		if (androidFirmwareImpl != null) {
			// Server aborts pass the reason to the implementation. Other aborts are reported as
			// update errors.
			if (abortByServer)
				androidFirmwareImpl
						.firmwareDownloadAbort(reason);
			else
				androidFirmwareImpl.firmwareUpdateError();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see facilities.firmware.IFirmwareUpdateImplementation#resetTarget(int)
	 */
	@Override
	public void resetTarget(int target) {
		// If its not a valid target we respond with an error message.
		if (getTarget(target) == null)
			fwDownloadStatus = new FirmwareDownloadStatus(target,
					FirmwareDownloadStatus.DOWNLOAD_STATUS_ERROR_BAD_TARGET_INFO, null);

		// Calls the method of the Implementation if available.
		if (androidFirmwareImpl != null)
			androidFirmwareImpl.resetTarget(target);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see facilities.firmware.IFirmwareUpdateImplementation#allowFirmwareUpdates()
	 */
	@Override
	public boolean allowFirmwareUpdates() {
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see facilities.firmware.IFirmwareUpdateImplementation#getFirmwareDownloadStatus()
	 */
	@Override
	public FirmwareDownloadStatus getFirmwareDownloadStatus() {
		if (fwDownloadStatus == null)
			return null;

		// Any failure, including having no implementation, reports four zero bytes.
		byte[] newVersion = {0, 0, 0, 0};
		try {
			newVersion = ByteUtils.versionToByteArray(androidFirmwareImpl
					.getTargetVersion(fwDownloadStatus.getTarget()));
		} catch (Exception e) {
			// Nothing to do.
		}
		fwDownloadStatus.setNewVersion(newVersion);

		// Set to null the new firmware download status to prevent returning it
		// more than once.
		FirmwareDownloadStatus status = fwDownloadStatus;
		fwDownloadStatus = null;

		return status;
	}

	/**
	 * Returns the {@code FirmwareTarget} with the specified ID.
	 * 
	 * @param targetID
	 *            ID of the target to return.
	 * 
	 * @return {@code FirmwareTarget} with the specified ID.
	 */
	private FirmwareTarget getTarget(int targetID) {
		// Returns null for an unknown id.
		for (FirmwareTarget target : firmwareTargets) {
			if (target.getTarget() == targetID)
				return target;
		}
		return null;
	}

	/**
	 * Returns the value of the parameter identified through the given key.
	 * 
	 * 
	 * @param parameter
	 *            Parameter identifier.
	 * @return The value of the parameter contained in the given key.
	 */
	public String getParameterValue(String parameter) {
		// Assumes the preferences object implements IAndroidConnectorPreferences; any other type
		// throws ClassCastException.
		return ((IAndroidConnectorPreferences) androidPlatformCustomization
				.getConnectorPreferences()).readParameter(parameter);
	}

	/**
	 * Returns whether the given file resolves to a location inside the given
	 * directory (the working directory if it is {@code null} or empty).
	 * 
	 * @param file
	 *            File to check.
	 * @param directory
	 *            Base directory.
	 * @return {@code true} if the file is inside the directory.
	 * @throws IOException
	 *             if the canonical paths cannot be resolved.
	 */
	private static boolean isInsideDirectory(File file, String directory)
			throws IOException {
		// A null or empty directory means the working directory.
		File base = new File(directory == null || directory.length() == 0 ? "." //$NON-NLS-1$
				: directory).getCanonicalFile();
		String basePath = base.getPath();
		// The trailing separator keeps a sibling from matching the prefix. Base "/fw" alone would
		// accept "/fw2/a.bin".
		if (!basePath.endsWith(File.separator))
			basePath += File.separator;
		return file.getCanonicalPath().startsWith(basePath);
	}

	/**
	 * Removes the given target from the modified targets map.
	 * 
	 * @param target
	 *            The modified target to remove.
	 */
	private void removeResultTarget(int target) {
		if (resultTargets == null || resultTargets.isEmpty())
			return;
		resultTargets.remove(target);
		// The map goes back to null when empty, and acceptUpdateRequest recreates it on demand.
		if (resultTargets.isEmpty())
			resultTargets = null;
	}

	/**
	 * Returns the version of the specified target.
	 * 
	 * @param target
	 *            Target ID.
	 * @return Version of the specified target.
	 */
	@Override
	public String getTargetVersion(int target) {
		if (androidFirmwareImpl != null){
			return androidFirmwareImpl.getTargetVersion(target);
		}
		return null;

	}

	/**
	 * Closes safely the current file output stream.
	 */
	private void closeStream() {
		if (outputStream != null) {
			try {
				outputStream.close();
			} catch (IOException e) {
				// Nothing to do.
			}
			// Cleared so repeated calls do nothing.
			outputStream = null;
		}
	}
}
