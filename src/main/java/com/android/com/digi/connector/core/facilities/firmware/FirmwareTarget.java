package com.android.com.digi.connector.core.facilities.firmware;

import com.android.com.digi.connector.core.utils.HexUtils;

/**
 * Class to define an updateable firmware target.
 *
 */
public class FirmwareTarget {

	/**
	 * Maximum supported size of the firmware code accepted by the device.
	 */
	public static final long MAX_AVAILABLE_SIZE = 0xFFFFFFFFL;

	private int target;
	private long availableSize;
	private String label;
	private String regex;
	private boolean allowUpdate = true;
	private String targetPath;

	/**
	 * Creates an instance of {@code FirmwareTarget}.
	 *
	 * @param target The firmware target index.
	 *
	 * @param availableSize The available size for the update file. It cannot be
	 *          greater than {@link #MAX_AVAILABLE_SIZE}.
	 *
	 * @throws IllegalArgumentException If {@code target} or {@code availableSize} is an invalid value.
	 */
	public FirmwareTarget(int target, long availableSize) {
		this(target, availableSize, null, null);
	}

	/**
	 * Creates an instance of {@code FirmwareTarget}.
	 *
	 * @param target The firmware target index.
	 *
	 * @param availableSize The available size for the update file. It cannot be
	 *          greater than {@link #MAX_AVAILABLE_SIZE}.
	 *
	 * @param label The label to identify the firmware target. May be {@code null} or
	 *          empty. If not null then {@code label.length() + regex.length() <= 127}.
	 *
	 * @param regex The regular expression that identifies the firmware target.
	 *
	 * @throws IllegalArgumentException If {@code target} or {@code availableSize} is an invalid value or
	 *          ({@code label.length() + regex.length() > 127}).
	 */
	public FirmwareTarget(int target, long availableSize, String label, String regex) {
		// Only negative indexes are rejected here. The facility drops indexes above 255 when it
		// builds its list.
		if (target < 0)
			throw new IllegalArgumentException("Firmware target index cannot be less than 0.");

		if (availableSize < 0)
			throw new IllegalArgumentException("Firmware target available size cannot be less than 0.");

		// The size is sent as 4 bytes in the info message, so 0xFFFFFFFF is the largest value that
		// fits.
		if (availableSize > MAX_AVAILABLE_SIZE)
			throw new IllegalArgumentException("Firmware target available size cannot be greater than " + MAX_AVAILABLE_SIZE + ".");
		
		// A null label or regex counts as length 0.
		int length = 0;
		
		if (label != null)
			length = label.length();

		if (regex != null)
			length += regex.length();

		// The limit is checked only here. setLabel and setRegex do not apply it.
		if (length > 127)
			throw new IllegalArgumentException("Length of label plus length of regex cannot exceed 127 characters.");

		this.target = target;
		this.availableSize = availableSize;
		this.label = label;
		this.regex = regex;
	}

	/**
	 * Obtains the target index.
	 * 
	 * @return The target index.
	 */
	public int getTarget() {
		return target;
	}

	/**
	 * Obtains the available size, in bytes, to allocate the firmware update file locally.
	 *
	 * @return The available size to store the firmware update file locally.
	 *
	 * @see #MAX_AVAILABLE_SIZE
	 */
	public long getAvailableSize() {
		return availableSize;
	}

	/**
	 * Gets this firmware target's label.
	 *
	 * @return This firmware target's label or {@code null} if not set.
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * Sets this firmware target's label.
	 *
	 * @param label The label to identify the firmware target.
	 */
	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * Gets this firmware target's regular expression.
	 *
	 * @return This firmware target's regular expression or {@code null} if not set.
	 */
	public String getRegex() {
		return regex;
	}

	/**
	 * Sets this firmware target's regular expression.
	 *
	 * @param regex The regular expression that identifies the firmware target.
	 */
	public void setRegex(String regex) {
		this.regex = regex;
	}

	/**
	 * Sets this firmware target's "allow update" flag.
	 *
	 * <p>This sets if the firmware target is allowed to receive firmware updates. By default
	 * it is {@code true}</p>.
	 *
	 * @param allowUpdate {@code true} to allow firmware updates to this
	 *          firmware target, {@code false} otherwise.
	 */
	public void setAllowUpdate(boolean allowUpdate) {
		this.allowUpdate = allowUpdate;
	}

	/**
	 * Returns this firmware target's "allow update" flag value.
	 *
	 * @return {@code true} if this firmware target is allowed to receive firmware
	 *          updates. {@code false} otherwise.
	 */
	public boolean isUpdateAllowed() {
		return allowUpdate;
	}

	/**
	 * Returns the firmware ID string of this target. It is composed of target label
	 * and regular expression separated by a '\n' character: &lt;label&gt;\n&lt;regex&gt;.
	 *
	 * @return The firmware ID string of this target.
	 */
	public String getFirmwareIDString() {
		String idString = "";
		if (label != null)
			idString = label;
		// An empty regex adds no separator, so the ID is then just the label.
		if (regex != null && regex.length() > 0)
			idString += "\n" + regex;
		return idString;
	}

	/**
	 * Generates the firmware info message of the target.
	 *
	 * <p>Note that the firmware version bytes are initialized to 0,
	 * so the client must set their value to the correct one.</p>
	 *
	 * @return The byte array with the firmware info message.
	 */
	public byte[] generateInfoMessage() {
		byte[] firmwareID = getFirmwareIDString().getBytes();
		// opcode (1) + target(1) + version(4) + sizetoallocate(4) + firmware ID string
		byte[] messageArray = new byte[1 + FirmwareFacility.TARGET_LENGTH + FirmwareFacility.VERSION_LENGTH
		                               + FirmwareFacility.CODESIZE_LENGTH + firmwareID.length];

		// Message length is 10 plus the ID length in bytes. Label "A" with regex "B" gives the ID
		// "A\nB" (3 bytes) and 13 bytes.
		messageArray[FirmwareFacility.OPCODE_OFFSET]
		             = FirmwareFacility.OPCODE_FIRMWARE_INFO_RESPONSE;
		// The target byte goes at index 1, right after the opcode.
		messageArray[FirmwareFacility.TARGET_OFFSET]
		             = (byte)target;

		// Now we generate the bytes of size to allocate for the firmware binary.
		System.arraycopy(HexUtils.longTo4ByteArray(availableSize), 
				0, 
				messageArray, 
				FirmwareFacility.VERSION_OFFSET + FirmwareFacility.VERSION_LENGTH, 
				FirmwareFacility.CODESIZE_LENGTH);

		// The ID bytes start at 10, after the 4-byte size at 6. Version bytes 2 to 5 stay zero.
		System.arraycopy(firmwareID, 0, messageArray,
				FirmwareFacility.INFO_RESPONSE_ID_OFFSET, firmwareID.length);

		return messageArray;
	}

	public void setTargetPath(String targetPath) {
		this.targetPath = targetPath;
	}

	public String getTargetPath() {
		return targetPath;
	}

	/**
	 * Determines whether two {@code FirmwareTarget} instances are equal.
	 * <p>Both objects are equal if they have the same target index.</p>
	 *
	 * @param other The reference object with which to compare.
	 *
	 * @return {@code true} if this object is the same as the obj argument, {@code false} otherwise.
	 */
	@Override
	public boolean equals(Object other) {
		if (!(other instanceof FirmwareTarget))
			return false;
		// Only the index counts; label, regex, size and the allow flag are ignored.
		// refreshFirmwareTargets relies on this when it removes target 0.
		return ((FirmwareTarget)other).getTarget() == target;
	}

	/**
	 * Calculates and returns the hash code value of the object.
	 *
	 * @return The hash code of the object.
	 */
	@Override
	public int hashCode() {
		int hash = 7;
		// The hash depends only on the target, matching equals. Target 3 gives 29 * 7 + 3 = 206.
		hash = 29 * hash + this.target;
		return hash;
	}
}
