package com.android.com.digi.connector.core.facilities.firmware;

import com.android.com.digi.connector.core.EDPHandler;
import com.android.com.digi.connector.core.EDPMessage;
import com.android.com.digi.connector.core.events.FirmwareEvent;
import com.android.com.digi.connector.core.facilities.Facility;
import com.android.com.digi.connector.core.facilities.MessageImpl;
import com.android.com.digi.connector.core.log.Logger;
import com.android.com.digi.connector.core.utils.ByteUtils;
import com.android.com.digi.connector.core.utils.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Firmware Update Facility.
 *
 */
public class FirmwareFacility extends Facility implements FirmwareConstants {

	private static final String FIRMWARE_TARGET_0_NAME = FirmwareConstants.TARGET_0_LABEL;
	private static final String FIRMWARE_TARGET_0_REGEX = "(?:no_firm_updates)";

	/* Firmware targets */
	private List<FirmwareTarget> firmwareTargets = new ArrayList<FirmwareTarget>(0);
	/**
	 * At most one download is pending at a time. It is set only when the implementation accepts a
	 * request, and cleared on complete, abort or stop.
	 */
	private FirmwareUpdateRequest updateRequest;

	private IFirmwareUpdateImplementation fwUpdateImpl;

	/**
	 * Creates a new instance of this class.
	 *
	 * @param handler The handler associated with this facility.
	 *
	 * @param fwUpdateImpl The {@code IFirmwareUpdateImplementation} that will handle firmware events or
	 *          {@code null} to disable firmware support.
	 */
	public FirmwareFacility(EDPHandler handler, IFirmwareUpdateImplementation fwUpdateImpl) {
		super(handler, EDPMessage.TYPE_FIRMWARE_ACCESS_FACILITY);
		this.fwUpdateImpl = fwUpdateImpl;
	}

	/**
	 * Sends the firmware download status message.
	 *
	 * <p>Note that this method relies on {@link IFirmwareUpdateImplementation#getFirmwareDownloadStatus()}
	 * for the information contained in that message. If there is no
	 * {@code IFirmwareUpdateImplementation} or it returns no status, nothing is sent.</p>
	 *
	 * @see IFirmwareUpdateImplementation
	 * @see IFirmwareUpdateImplementation#getFirmwareDownloadStatus()
	 */
	public void sendFirmwareDownloadStatusMessage() {
		// Targets are refreshed even with no implementation, so the cached list still holds target
		// 0 for later lookups.
		firmwareTargets = refreshFirmwareTargets();
		if (fwUpdateImpl == null)
			return;
		FirmwareDownloadStatus status = fwUpdateImpl.getFirmwareDownloadStatus();
		if (status == null)
			return;
		messageWriter.writeMessage(new MessageImpl(getDownloadStatusMessage(status)));
	}

	/**
	 * Sends a target list message.
	 *
	 * <p>This message gives the server a list of available firmware targets and their current firmware
	 * versions.</p>
	 */
	public void sendTargetListMessage() {
		messageWriter.writeMessage(new MessageImpl(getFirmwareTargetListMessage()));
	}

	/**
	 * Returns the {@link IFirmwareUpdateImplementation} associated with this facility.
	 *
	 * @return The {@code IFirmwareUpdateImplementation} associated with this facility.
	 *         {@code null} if there is no {@code IFirmwareUpdateImplementation} set.
	 */
	public IFirmwareUpdateImplementation getFirmwareUpdateImplementation() {
		return fwUpdateImpl;
	}

	/**
	 * Returns the list of firmware targets.
	 *
	 * @return A list with the firmware targets of this facility. The returned list will
	 *         always have at least one firmware target corresponding to Cloud Connector.
	 */
	public List<FirmwareTarget> getFirmwareTargets() {
		return refreshFirmwareTargets();
	}

	@Override
	protected void processMessageData(byte[] data) {
		// An empty message has no opcode and gets a malformed message error.
		if (data.length < 1) {
			sendMalformedMessageError();
			return;
		}
		byte opcode = data[0];
		try {
			// Any opcode not listed here, including those the device itself sends, gets an unknown
			// opcode error.
			switch (opcode) {
			case OPCODE_FIRMWARE_INFO_REQUEST:
				handleFirmwareInfoRequest(data);
				break;

			case OPCODE_FIRMWARE_DOWNLOAD_REQUEST:
				handleFirmwareDownloadRequest(data);
				break;

			case OPCODE_FIRMWARE_BINARY_BLOCK:
				handleFirmwareBinaryBlock(data);
				break;

			case OPCODE_FIRMWARE_DOWNLOAD_ABORT:
				handleFirmwareDownloadAbort(data);
				break;

			case OPCODE_FIRMWARE_DOWNLOAD_COMPLETE:
				handleFirmwareDownloadComplete(data);
				break;

			case OPCODE_REQUEST_TARGET_RESET:
				handleRequestTargetReset(data);
				break;

			default:
				sendInvalidOpcodeError();
				break;
			}
		} catch (IOException e) {
			// It will never enter here, we have already checked size
			Logger.logException(handler.getConnector().getLogger(), e);
			sendMalformedMessageError();
		}
	}

	@Override
	public void stopFacility() {
		// Stop any checker
		if (updateRequest != null)
			updateRequest.stopCheckingDownloadComplete();
		updateRequest = null;
	}

	private byte[] getDownloadStatusMessage(FirmwareDownloadStatus status) {
		// 7 bytes: opcode, target, 4 version bytes, then the status at index 6.
		byte[] messageArray = new byte[1 + TARGET_LENGTH + VERSION_LENGTH + STATUS_LENGTH];

		messageArray[OPCODE_OFFSET] = OPCODE_FIRMWARE_DOWNLOAD_STATUS;
		messageArray[TARGET_OFFSET] = (byte)status.getTarget();

		byte[] version = null;
		// For DOWNLOAD_STATUS_ERROR_BAD_TARGET_INFO no case matches, so the version stays null and
		// zeros are sent.
		switch (status.getStatus()) {
		case FirmwareDownloadStatus.DOWNLOAD_STATUS_OK:
			// Send the new version
			version = status.getNewVersion();
			break;
		case FirmwareDownloadStatus.DOWNLOAD_STATUS_ERROR_USING_OLD_VERSION:
			// Send the old version
			version = status.getOldVersion();
			break;
		case FirmwareDownloadStatus.DOWNLOAD_STATUS_ERROR_NOT_EVEN_USING_OLD_VERSION:
			// Send the new version
			version = status.getNewVersion();
			break;
		}
		if (version == null)
			version = new byte[]{0, 0, 0, 0};
		System.arraycopy(version, 0, messageArray, 1 + TARGET_LENGTH, VERSION_LENGTH);
		// VERSION_OFFSET + VERSION_LENGTH = 6, which is the last byte of the message.
		messageArray[VERSION_OFFSET + VERSION_LENGTH] = (byte)status.getStatus();

		return messageArray;
	}

	/**
	 * To make this code job easier, a "no firmware" target is always set when sending a
	 * firmware target list. We assume that there won't be a firmware with this regex
	 * ever, so that no update packages will be sent to this device.
	 * @return The target list message: opcode followed by target id and version of each target.
	 */
	private byte[] getFirmwareTargetListMessage() {
		firmwareTargets = refreshFirmwareTargets();

		int numTargets = firmwareTargets.size();
		// Each target takes 5 bytes after the opcode. Two targets give 1 + 2 * 5 = 11 bytes, with
		// target ids at indexes 1 and 6.
		byte[] messageArray = new byte[1 + (TARGET_LENGTH + VERSION_LENGTH) * numTargets];

		messageArray[OPCODE_OFFSET] = OPCODE_FIRMWARE_TARGET_LIST;
		for (int i = 0; i < numTargets; i++) {
			FirmwareTarget fwTarget = firmwareTargets.get(i);
			byte[] version = getTargetVersion(fwTarget.getTarget());
			messageArray[1 + i * (TARGET_LENGTH + VERSION_LENGTH)] = (byte)fwTarget.getTarget();
			System.arraycopy(version, 0, messageArray,
					1 + i * (TARGET_LENGTH + VERSION_LENGTH) + TARGET_LENGTH,
					version.length);
		}

		return messageArray;
	}

	private void sendInvalidTargetError(int target) {
		byte[] messageArray = new byte[3];

		messageArray[OPCODE_OFFSET] = OPCODE_INVALID_FIRMWARE_TARGET;
		messageArray[TARGET_OFFSET] = (byte)target;
		messageArray[ERROR_STATUS_OFFSET] = ERROR_STATUS_UNKNOWN_TARGET;

		// The event is raised before the error message is written. The other error senders use the
		// same order.
		sendFirmwareEvent(FirmwareEvent.newFirmwareErrorEvent(ERROR_STATUS_UNKNOWN_TARGET, target));

		messageWriter.writeMessage(new MessageImpl(messageArray));
	}

	private void sendInvalidOpcodeError() {
		byte[] messageArray = new byte[3];

		messageArray[OPCODE_OFFSET] = OPCODE_INVALID_FIRMWARE_TARGET;
		messageArray[TARGET_OFFSET] = (byte)0x00;
		messageArray[ERROR_STATUS_OFFSET] = ERROR_STATUS_UNKNOWN_OPCODE;

		sendFirmwareEvent(FirmwareEvent.newFirmwareErrorEvent(ERROR_STATUS_UNKNOWN_OPCODE));

		messageWriter.writeMessage(new MessageImpl(messageArray));
	}

	private void sendMalformedMessageError() {
		byte[] messageArray = new byte[3];

		messageArray[OPCODE_OFFSET] = OPCODE_INVALID_FIRMWARE_TARGET;
		messageArray[TARGET_OFFSET] = (byte)0x00;
		messageArray[ERROR_STATUS_OFFSET] = ERROR_STATUS_MALFORMED_MESSAGE;

		sendFirmwareEvent(FirmwareEvent.newFirmwareErrorEvent(ERROR_STATUS_MALFORMED_MESSAGE));

		messageWriter.writeMessage(new MessageImpl(messageArray));
	}

	private void handleFirmwareInfoRequest(byte[] data) {
		FirmwareTarget fwTarget;
		// Refreshing here means the lookup sees the implementation's current targets.
		firmwareTargets = refreshFirmwareTargets();

		ByteArrayInputStream bais = new ByteArrayInputStream(data);

		// Needs only the opcode and the target. Any extra bytes are ignored.
		if (bais.available() < OPCODE_LENGTH + TARGET_LENGTH) {
			sendMalformedMessageError();
			return;
		}

		// Skip opcode
		bais.read();
		int target = bais.read();

		// Get the target
		fwTarget = getTarget(target);
		if (fwTarget == null) {
			// Invalid target, send invalid target error
			sendInvalidTargetError(target);
		} else {
			// Notify event
			sendFirmwareEvent(FirmwareEvent.newFirmwareTargetInfoEvent(target));

			// Send target info
			byte[] targetInfoMessage = fwTarget.generateInfoMessage();
			// Now set real target version
			byte[] version = getTargetVersion(target);
			// generateInfoMessage leaves the version bytes zero. They are filled here from the
			// implementation or from preferences.
			System.arraycopy(version, 0, targetInfoMessage, VERSION_OFFSET, VERSION_LENGTH);
			messageWriter.writeMessage(new MessageImpl(targetInfoMessage));
		}
	}

	private void handleFirmwareDownloadRequest(byte[] data) throws IOException {
		FirmwareTarget fwTarget;

		ByteArrayInputStream bais = new ByteArrayInputStream(data);

		// At least 10 bytes: opcode, target, version and code size. Everything after them is the
		// ID string.
		if (bais.available() < OPCODE_LENGTH + TARGET_LENGTH + VERSION_LENGTH + CODESIZE_LENGTH) {
			sendMalformedMessageError();
			return;
		}

		// Skip opcode
		bais.read();
		int target = bais.read();

		// Get the target
		fwTarget = getTarget(target);
		if (fwTarget == null) {
			// Invalid target, send invalid target error
			sendInvalidTargetError(target);
			return;
		}

		byte[] versionBuffer = new byte[VERSION_LENGTH];
		bais.read(versionBuffer);
		String version = ByteUtils.byteArrayToVersion(versionBuffer);

		byte[] codeSize = new byte[CODESIZE_LENGTH]; 
		bais.read(codeSize);
		int size = ByteUtils.byteArrayToInt(codeSize, 0); 

		byte[] firmwareIDbuffer = new byte[bais.available()];
		bais.read(firmwareIDbuffer);

		String firmwareIDString = new String(firmwareIDbuffer);

		// The ID is "label\nregex" with an optional third "\nfileName". With four or more parts
		// the file name stays empty.
		String[] idParts = StringUtils.split(firmwareIDString, "\n");
		if (idParts == null || idParts.length < 2) {
			sendMalformedMessageError();
			return;
		}
		String label = idParts[0];
		String regex = idParts[1];
		String fileName = "";
		if (idParts.length == 3)
			fileName = idParts[2];

		// Notify event
		sendFirmwareEvent(FirmwareEvent.newFirmwareUpdateRequestEvent(target, size, fileName));

		// Build answer message
		byte[] messageArray = new byte[3];
		messageArray[OPCODE_OFFSET] = OPCODE_FIRMWARE_DOWNLOAD_RESPONSE;
		messageArray[TARGET_OFFSET] = (byte)target;

		// Check firmware update implementation
		int answer = DOWNLOAD_RESPONSE_TYPE_OK;
		// Checks run in this order and the first failure decides the answer. The implementation is
		// asked only when all of them pass.
		if (fwUpdateImpl == null || !fwUpdateImpl.allowFirmwareUpdates()) {
			answer = DOWNLOAD_RESPONSE_TYPE_REJECT;
		}
		// Check for update request ongoing
		else if (updateRequest != null) {
			answer = DOWNLOAD_RESPONSE_TYPE_ERROR;
		}
		// Check the allow update flag of the target
		else if (!fwTarget.isUpdateAllowed()) {
			answer = DOWNLOAD_RESPONSE_TYPE_DOWNLOAD_DENIED;
		}
		// Check for size
		else if (fwTarget.getAvailableSize() < size) {
			answer = DOWNLOAD_RESPONSE_TYPE_FILE_TOO_LARGE;
		}
		// Ask the firmware implementation for this update request
		else {
			answer = fwUpdateImpl.acceptUpdateRequest(target, version, size, fileName, label, regex); 
			// Only an OK answer from the implementation starts a download. Any other value is sent
			// back unchanged.
			if (answer == DOWNLOAD_RESPONSE_TYPE_OK) {
				// ok, store update
				updateRequest = new FirmwareUpdateRequest(fwTarget, version, size, fileName, this);
			}
		}
		// Only the low 8 bits of the answer are sent.
		messageArray[DOWNLOAD_RESPONSE_RESPONSETYPE_OFFSET] = (byte)answer;

		sendFirmwareEvent(FirmwareEvent.newFirmwareUpdateRequestAnswerEvent(target, answer));

		// Send answer message
		messageWriter.writeMessage(new MessageImpl(messageArray));
	}

	private void handleFirmwareBinaryBlock(byte[] data) throws IOException {
		ByteArrayInputStream bais = new ByteArrayInputStream(data);

		// Requires the 7-byte header read below (opcode, target, ack flag, offset).
		if (bais.available() < BINARY_BLOCK_DATA_OFFSET) {
			sendMalformedMessageError();
			return;
		}

		// Skip opcode
		bais.read();
		int target = bais.read();

		// Blocks that arrive with no download pending are dropped without a reply.
		if (updateRequest == null)
			// No update request going, ignore packets
			return;

		if (updateRequest.getTargetNumber() != target) {
			// Invalid target, send invalid target error
			sendInvalidTargetError(target);
			return;
		}

		boolean sendACK = false;
		// Only a flag byte of exactly 1 requests an acknowledgement.
		if (bais.read() == 1)
			sendACK = true;

		byte[] offsetBuffer = new byte[OFFSET_LENGTH];
		bais.read(offsetBuffer);
		int offset = ByteUtils.byteArrayToInt(offsetBuffer, 0);

		byte[] binaryData = new byte[bais.available()];
		bais.read(binaryData);

		// Notify event
		sendFirmwareEvent(FirmwareEvent.newFirmwareBinaryBlockEvent(target, offset));

		// Hand the new chunk to the update request
		updateRequest.handleNewChunk(offset, binaryData, sendACK);
	}

	private void handleFirmwareDownloadComplete(byte[] data) throws IOException {
		ByteArrayInputStream bais = new ByteArrayInputStream(data);

		if (bais.available() < OPCODE_LENGTH + TARGET_LENGTH + CODESIZE_LENGTH + CHECKSUM_LENGTH) {
			sendMalformedMessageError();
			return;
		}

		// Skip opcode
		bais.read();
		int target = bais.read();

		if (updateRequest == null)
			// No update request currently going, ignore packets
			return;

		if (updateRequest.getTargetNumber() != target) {
			// Invalid target, send invalid target error
			sendInvalidTargetError(target);
			return;
		}

		byte[] codeSize = new byte[CODESIZE_LENGTH]; 
		bais.read(codeSize);
		int size = ByteUtils.byteArrayToInt(codeSize, 0); 

		byte[] checksum = new byte[CHECKSUM_LENGTH];
		bais.read(checksum);

		// Notify event
		sendFirmwareEvent(FirmwareEvent.newFirmwareCompleteEvent(target, size, checksum));

		updateRequest.handleComplete(size, checksum);
		// The request is cleared after handleComplete, so a complete message is acted on once per
		// download.
		updateRequest = null;
	}

	private void handleFirmwareDownloadAbort(byte[] data) {
		ByteArrayInputStream bais = new ByteArrayInputStream(data);

		if (bais.available() < OPCODE_LENGTH + TARGET_LENGTH + STATUS_LENGTH) {
			sendMalformedMessageError();
			return;
		}

		// Skip opcode
		bais.read();
		int target = bais.read();

		if (updateRequest == null)
			// No update request, ignore packet
			return;

		if (updateRequest.getTargetNumber() != target) {
			// Invalid target, send invalid target error
			sendInvalidTargetError(target);
			return;
		}

		// The reason is the byte after the target. It is read only after the target check passes.
		int reason = bais.read();

		// Notify event
		sendFirmwareEvent(FirmwareEvent.newFirmwareAbortEvent(target, reason));

		// Cancel the update request
		updateRequest.handleAbort(reason, true);
		// handleAbort gets true here. abortFirmwareUpdate passes false because it sends the abort
		// message itself.
		updateRequest = null;
	}

	private void handleRequestTargetReset(byte[] data) {
		ByteArrayInputStream bais = new ByteArrayInputStream(data);

		if (bais.available() < OPCODE_LENGTH + TARGET_LENGTH) {
			sendMalformedMessageError();
			return;
		}

		// Skip opcode
		bais.read();
		// A reset is not checked against the target list. Any byte from 0 to 255 is passed on, and
		// nothing is sent back.
		int target = bais.read();

		// Notify event
		sendFirmwareEvent(FirmwareEvent.newFirmwareTargetResetEvent(target));

		// Notify firmware implementation
		if (fwUpdateImpl != null)
			fwUpdateImpl.resetTarget(target);
	}

	/*
	 * Gets a target by id or null if the target does not exist.
	 */
	private FirmwareTarget getTarget(int target) {
		// A target is found only if it was present at the last refresh.
		for (FirmwareTarget fwTarget : firmwareTargets) {
			if (fwTarget.getTarget() == target) {
				return fwTarget;
			}
		}
		return null;
	}

	/**
	 * Aborts a firmware update on a target.
	 *
	 * @param reason The reason why the update is aborted. A valid abort reason is one defined 
	 *        in the {@code FirmwareConstants} interface:
	 *        
	 *        <ul><li>{@link FirmwareConstants#ABORT_INVALID_OFFSET ABORT_INVALID_OFFSET}</li>
	 *        <li>{@link FirmwareConstants#ABORT_DOWNLOAD_ERROR ABORT_DOWNLOAD_ERROR}</li>
	 *        <li>{@link FirmwareConstants#ABORT_UNEXPECTED_BINARY_BLOCK ABORT_UNEXPECTED_BINARY_BLOCK}</li>
	 *        <li>{@link FirmwareConstants#ABORT_SERVER_CLIENT ABORT_SERVER_CLIENT}</li>
	 *        <li>{@link FirmwareConstants#ABORT_HARDWARE_ERROR ABORT_HARDWARE_ERROR}</li></ul>
	 */
	public void abortFirmwareUpdate(int reason) {
		// Without a pending download, nothing is sent.
		if (updateRequest != null) {
			byte[] messageArray = new byte[1 + FirmwareConstants.TARGET_LENGTH
			                               + FirmwareConstants.STATUS_LENGTH];
			messageArray[FirmwareConstants.OPCODE_OFFSET] = FirmwareConstants.OPCODE_FIRMWARE_DOWNLOAD_ABORT;
			messageArray[FirmwareConstants.TARGET_OFFSET] = (byte)updateRequest.getTargetNumber();
			messageArray[FirmwareConstants.TARGET_OFFSET + FirmwareConstants.TARGET_LENGTH] = (byte)reason;
			// The server is told before the local request is cancelled.
			writeMessage(new MessageImpl(messageArray));

			// Cancel the update request
			updateRequest.handleAbort(reason, false);
			updateRequest = null;
		}
	}

	@Override
	public String toString() {
		return "Firmware Upgrade Facility\n";
	}

	protected void sendFirmwareEvent(FirmwareEvent event) {
		handler.getConnector().notifyEvent(event);
	}

	private FirmwareTarget declareFirmwareTarget0() {
		FirmwareTarget target0;
		target0 = new FirmwareTarget(TARGET_0_VALUE, 0L, FIRMWARE_TARGET_0_NAME, FIRMWARE_TARGET_0_REGEX);
		// Do not allow firmware updates for target 0
		target0.setAllowUpdate(false);
		return target0;
	}

	/**
	 * The list is built from scratch on each call: target 0 first, then the implementation's
	 * targets in their given order.
	 */
	private List<FirmwareTarget> refreshFirmwareTargets() {
		List<FirmwareTarget> customTargets;
		List<FirmwareTarget> targets = new ArrayList<FirmwareTarget>(0);

		FirmwareTarget target0 = declareFirmwareTarget0();
		targets.add(target0);

		if (fwUpdateImpl == null)
			return targets;

		customTargets = fwUpdateImpl.getFirmwareTargets();
		if (customTargets == null)
			return targets;

		// Check target ids
		for (FirmwareTarget target : customTargets) {
			// Ids that do not fit in one byte are dropped, because targets are sent as a single
			// byte.
			if (target.getTarget() < 0 || target.getTarget() > 255) {
				// do not add this target
				continue;
			}
			// equals compares only the index, so this removes the first entry with index 0,
			// normally the built-in one.
			if (target.getTarget() == TARGET_0_VALUE) {
				// remove the default target 0 because the user provides
				// new info about this target
				targets.remove(target0);
			}
			targets.add(target);
		}

		return targets;
	}

	/**
	 * A null or unparseable version becomes four zero bytes.
	 */
	private byte[] getTargetVersion(int target) {
		String versionString = getTargetVersionString(target);
		try {
			if (versionString != null) {
				return ByteUtils.versionToByteArray(versionString);
			} else {
				return new byte[]{0, 0, 0, 0};
			}
		} catch (Exception e) {
			// Invalid version string
			return new byte[]{0, 0, 0, 0};
		}
	}

	/**
	 * Returns the version string of the given firmware target.
	 *
	 * @param target The firmware target to get its version.
	 * @return The firmware target's version.
	 */
	public String getTargetVersionString(int target) {
		String versionString = null;

		// Try to get the version from the implementation
		if (fwUpdateImpl != null) {
			versionString = fwUpdateImpl.getTargetVersion(target);
		}
		// Get the version if null and this is target 0 through preference manager
		if (target == TARGET_0_VALUE && versionString == null) {
			versionString = getHandler().getConnector().getPreferencesManager().getFirmwareVersion();
		}

		return versionString;
	}
}
