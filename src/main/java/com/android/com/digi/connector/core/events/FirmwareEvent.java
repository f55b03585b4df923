package com.android.com.digi.connector.core.events;

/**
 * This class represents a firmware event.
 *
 * @see Event
 */
public abstract class FirmwareEvent extends Event {

	/** Event type that represents a firmware update request notification. */
	public static final int FIRMWARE_UPDATE_REQUEST = 0;

	/** Event type that represents a firmware update request answer notification. */
	public static final int FIRMWARE_UPDATE_REQUEST_ANSWER = 1;

	/** Event type that represents a firmware update completed notification. */
	public static final int FIRMWARE_UPDATE_COMPLETE = 2;

	/** Event type that represents a firmware update completed answer notification. */
	public static final int FIRMWARE_UPDATE_COMPLETE_ANSWER = 3;

	/** Event type that represents a firmware process binary block notification. */
	public static final int FIRMWARE_UPDATE_BINARY_BLOCK = 4;

	/** Event type that represents a firmware binary block answer notification. */
	public static final int FIRMWARE_UPDATE_BINARY_BLOCK_ANSWER = 5;

	/** Event type that represents a firmware update abort notification. */
	public static final int FIRMWARE_UPDATE_ABORT = 6;

	/** Event type that represents a firmware update target reset notification. */
	public static final int FIRMWARE_UPDATE_TARGET_RESET = 7;

	/** Event type that represents a firmware update error notification. */
	public static final int FIRMWARE_UPDATE_ERROR = 8;

	/**
	 * Event type that represents a firmware update request of the
	 * target's version.
	 */
	public static final int FIRMWARE_UPDATE_TARGET_INFO = 9;

	/**
	 * Error type constant for update firmware message indicating that
	 * the target ID does not exist.
	 */
	public static final int ERROR_INVALID_TARGET = 0;

	/**
	 * Error type constant for update firmware message indicating that
	 * the opcode is not valid.
	 */
	public static final int ERROR_INVALID_OPCODE = 1;

	/**
	 * Error type constant for update firmware message indicating that
	 * the message was malformed.
	 */
	public static final int ERROR_MALFORMED_MESSAGE = 2;

	/**
	 * Answer for update firmware request message denoting that the request was
	 * accepted.
	 */
	public static final int REQUEST_ANSWER_OK = 0;

	/**
	 * Answer for update firmware request message denoting that the request was
	 * denied.
	 */
	public static final int REQUEST_ANSWER_DENIED = 1;

	/**
	 * Answer for update firmware request message denoting that the request could not be accepted
	 * as the file size is too large for the target.
	 */
	public static final int REQUEST_ANSWER_FILE_TOO_LARGE = 2;

	/**
	 * Answer for update firmware request message denoting that the request could not be accepted
	 * due to an invalid firmware target version.
	 */
	public static final int REQUEST_ANSWER_INVALID_VERSION = 3;

	/**
	 * Answer for update firmware request message denoting that the request could not be accepted
	 * because the firmware update client/server handshake has not been completed.
	 */
	public static final int REQUEST_ANSWER_NOT_AUTHENTICATED = 4;

	/**
	 * Answer for update firmware request message denoting that the request could not be accepted
	 * because updating the target is not allowed at this moment.
	 */
	public static final int REQUEST_ANSWER_NOT_ALLOWED = 5;

	/**
	 * Answer for update firmware request message denoting that the request could not be accepted
	 * for any reason.
	 */
	public static final int REQUEST_ANSWER_REJECT = 6;

	/**
	 * Answer for update firmware request message denoting that the request could not be accepted
	 * because an error occurred while processing the request.
	 */
	public static final int REQUEST_ANSWER_ERROR = 7;

	/**
	 * Abort reason for update firmware abort message indicating that
	 * the client/server requested the abort.
	 */
	public static final int ABORT_REASON_SERVER_CLIENT = 0;

	/**
	 * Abort reason for update firmware abort message indicating that
	 * an unspecified download error was found.
	 */
	public static final int ABORT_REASON_DOWNLOAD_ERROR = 1;

	/**
	 * Abort reason for update firmware abort message indicating that
	 * an invalid image offset was received.
	 */
	public static final int ABORT_REASON_INVALID_OFFSET = 2;

	/**
	 * Abort reason for update firmware abort message indicating that
	 * an unexpected binary block was received.
	 */
	public static final int ABORT_REASON_UNEXPECTED_BINARY_BLOCK = 3;

	/**
	 * Abort reason for update firmware abort message indicating that
	 * a hardware error occurred.
	 */
	public static final int ABORT_REASON_HARDWARE_ERROR = 4;

	/**
	 * Complete update firmware status denoting that the file was successfully
	 * transferred without any corruption.
	 */
	public static final int UPDATE_COMPLETE_STATUS_OK = 0;

	/**
	 * Complete update firmware status denoting that the transferred file was
	 * corrupted due to a checksum error (Computed checksum differs from received one).
	 */
	public static final int UPDATE_COMPLETE_STATUS_CHECKSUM_ERROR = 1;

	/**
	 * Complete update firmware error status denoting that the transferred file
	 * was corrupted after reception but before storing the data in persistent memory.
	 */
	public static final int UPDATE_COMPLETE_STATUS_ERROR = 2;

	/** Firmware event type content. */
	private static final String TAG_FIRMWARE = "Firmware"; //$NON-NLS-1$

	/** Firmware event type for each concrete firmware event. */
	protected int firmwareEventType;

	/** Firmware target. */
	protected int target;

	/**
	 * Creates a firmware event with the given parameters.
	 *
	 * @param firmwareEventType Type of the firmware event.
	 */
	private FirmwareEvent(int firmwareEventType) {
		// Every firmware event passes TYPE_FIRMWARE to Event, whatever its firmware event type.
		// This constructor leaves target at its field default of 0, so an event built
		// through it has the same target value as one built explicitly for target 0.
		super(TYPE_FIRMWARE);
		this.firmwareEventType = firmwareEventType;
	}

	/**
	 * Creates a firmware event with the given parameters.
	 *
	 * @param firmwareEventType Type of the firmware event.
	 * @param target Target of the firmware event.
	 */
	private FirmwareEvent(int firmwareEventType, int target) {
		// Both constructors are private. The nested subclasses in this file can still call them,
		// but no class outside this file can extend FirmwareEvent.
		super(TYPE_FIRMWARE);
		this.firmwareEventType = firmwareEventType;
		this.target = target;
	}

	/**
	 * Returns a new {@link FirmwareEvent.FirmwareErrorEvent} with the given error type.
	 *
	 * @param errorType Type of the error. Valid values are:
	 *                  <ul>
	 *                    <li>{@link #ERROR_INVALID_TARGET}</li>
	 *                    <li>{@link #ERROR_INVALID_OPCODE}</li>
	 *                    <li>{@link #ERROR_MALFORMED_MESSAGE}</li>
	 *                  </ul>
	 *
	 * @return New {@link FirmwareEvent.FirmwareErrorEvent}.
	 */
	public static FirmwareEvent newFirmwareErrorEvent(int errorType) {
		// This goes through the one-argument constructor, so target stays 0. An
		// ERROR_INVALID_TARGET event built this way logs target '0'.
		return new FirmwareErrorEvent(errorType);
	}

	/**
	 * Returns a new {@link FirmwareEvent.FirmwareErrorEvent} with the given error type.
	 *
	 * @param errorType Type of the error. Valid values are:
	 *                  <ul>
	 *                    <li>{@link #ERROR_INVALID_TARGET}</li>
	 *                    <li>{@link #ERROR_INVALID_OPCODE}</li>
	 *                    <li>{@link #ERROR_MALFORMED_MESSAGE}</li>
	 *                  </ul>
	 * @param target Target the event corresponds to.
	 *
	 * @return New {@link FirmwareEvent.FirmwareErrorEvent}.
	 */
	public static FirmwareEvent newFirmwareErrorEvent(int errorType, int target) {
		// The factory takes the error type first, but the constructor takes the target first, and
		// the swap here keeps them matched. Both constructors take plain ints, so a wrong order
		// would still compile and silently mix the two values.
		return new FirmwareErrorEvent(target, errorType);
	}

	/**
	 * Returns a new {@link FirmwareEvent.FirmwareUpdateAbortEvent} with the given
	 * target and reason.
	 *
	 * @param target Target the event corresponds to.
	 * @param reason Reason for the abort. Values are:
	 *               <ul>
	 *                    <li>{@link #ABORT_REASON_SERVER_CLIENT}</li>
	 *                    <li>{@link #ABORT_REASON_DOWNLOAD_ERROR}</li>
	 *                    <li>{@link #ABORT_REASON_INVALID_OFFSET}</li>
	 *                    <li>{@link #ABORT_REASON_UNEXPECTED_BINARY_BLOCK}</li>
	 *                    <li>{@link #ABORT_REASON_HARDWARE_ERROR}</li>
	 *               </ul>
	 *
	 * @return New {@link FirmwareEvent.FirmwareUpdateAbortEvent}.
	 */
	public static FirmwareEvent newFirmwareAbortEvent(int target, int reason) {
		return new FirmwareUpdateAbortEvent(target, reason);
	}

	/**
	 * Returns a new {@link FirmwareEvent.FirmwareUpdateRequestEvent} with the given
	 * target size and file identifier string.
	 *
	 * @param target Target the event corresponds to.
	 * @param size Image size.
	 * @param fileName A string to identify the firmware image.
	 *
	 * @return New {@link FirmwareEvent.FirmwareUpdateRequestEvent}.
	 */
	public static FirmwareEvent newFirmwareUpdateRequestEvent(int target, int size, String fileName) {
		return new FirmwareUpdateRequestEvent(target, size, fileName);
	}

	/**
	 * Returns a new {@link FirmwareEvent.FirmwareUpdateRequestAnswerEvent} with the given
	 * target and answer.
	 *
	 * @param target Target the event corresponds to.
	 * @param requestAnswer Request answer. Valid values are:
	 *                      <ul>
	 *                        <li>{@link #REQUEST_ANSWER_ERROR}</li>
	 *                        <li>{@link #REQUEST_ANSWER_OK}</li>
	 *                        <li>{@link #REQUEST_ANSWER_FILE_TOO_LARGE}</li>
	 *                        <li>{@link #REQUEST_ANSWER_INVALID_VERSION}</li>
	 *                        <li>{@link #REQUEST_ANSWER_NOT_AUTHENTICATED}</li>
	 *                        <li>{@link #REQUEST_ANSWER_NOT_ALLOWED}</li>
	 *                        <li>{@link #REQUEST_ANSWER_REJECT}</li>
	 *                      </ul>
	 *
	 * @return New {@link FirmwareEvent.FirmwareUpdateRequestAnswerEvent}.
	 */
	public static FirmwareEvent newFirmwareUpdateRequestAnswerEvent(int target, int requestAnswer) {
		return new FirmwareUpdateRequestAnswerEvent(target, requestAnswer);
	}

	/**
	 * Returns a new {@link FirmwareEvent.FirmwareBinaryBlockEvent} with the given
	 * target and offset.
	 *
	 * @param target Target the event corresponds to.
	 * @param offset Block offset.
	 *
	 * @return New {@link FirmwareEvent.FirmwareBinaryBlockEvent}.
	 */
	public static FirmwareEvent newFirmwareBinaryBlockEvent(int target, int offset) {
		return new FirmwareBinaryBlockEvent(target, offset);
	}

	/**
	 * Returns a new {@link FirmwareEvent.FirmwareBinaryBlockACKEvent} with the given
	 * target, offset and status.
	 *
	 * @param target Target the event corresponds to.
	 * @param offset Block offset.
	 * @param status Binary block answer status.
	 *
	 * @return New {@link FirmwareEvent.FirmwareBinaryBlockACKEvent}.
	 */
	public static FirmwareEvent newFirmwareBinaryBlockACKEvent(int target, int offset, int status) {
		return new FirmwareBinaryBlockACKEvent(target, offset, status);
	}

	/**
	 * Returns a new {@link FirmwareEvent.FirmwareCompleteEvent} with the given
	 * target, size and checksum.
	 *
	 * @param target Target the event corresponds to.
	 * @param size Image size.
	 * @param checksum Image checksum.
	 *
	 * @return New {@link FirmwareEvent.FirmwareCompleteEvent}.
	 */
	public static FirmwareEvent newFirmwareCompleteEvent(int target, int size, byte[] checksum) {
		return new FirmwareCompleteEvent(target, size, checksum);
	}

	/**
	 * Returns a new {@link FirmwareEvent.FirmwareCompleteAnswerEvent} with the given
	 * target, firmware version, checksum and status.
	 *
	 * @param target Target the event corresponds to.
	 * @param version New firmware version.
	 * @param checksum Image checksum.
	 * @param status Operation status. Valid values are:
	 *               <ul>
	 *                 <li>{@link #UPDATE_COMPLETE_STATUS_OK}</li>
	 *                 <li>{@link #UPDATE_COMPLETE_STATUS_CHECKSUM_ERROR}</li>
	 *                 <li>{@link #UPDATE_COMPLETE_STATUS_ERROR}</li>
	 *               </ul>
	 *
	 * @return New {@link FirmwareEvent.FirmwareCompleteAnswerEvent}.
	 */
	public static FirmwareEvent newFirmwareCompleteAnswerEvent(int target, String version, byte[] checksum,
			int status) {
		return new FirmwareCompleteAnswerEvent(target, version, checksum, status);
	}

	/**
	 * Returns a new {@link FirmwareEvent.FirmwareTargetResetEvent} with the given
	 * target.
	 *
	 * @param target Target the event corresponds to.
	 *
	 * @return New {@link FirmwareEvent.FirmwareTargetResetEvent}.
	 */
	public static FirmwareEvent newFirmwareTargetResetEvent(int target) {
		return new FirmwareTargetResetEvent(target);
	}

	/**
	 * Returns a new {@link FirmwareEvent.FirmwareTargetInfoEvent} with the given
	 * target.
	 *
	 * @param target Target the event corresponds to.
	 *
	 * @return New {@link FirmwareEvent.FirmwareTargetInfoEvent}.
	 */
	public static FirmwareEvent newFirmwareTargetInfoEvent(int target) {
		return new FirmwareTargetInfoEvent(target);
	}

	/**
	 * Returns the firmware event type.
	 *
	 * @return The firmware event type.
	 *
	 * @see #FIRMWARE_UPDATE_REQUEST
	 * @see #FIRMWARE_UPDATE_REQUEST_ANSWER
	 * @see #FIRMWARE_UPDATE_COMPLETE
	 * @see #FIRMWARE_UPDATE_COMPLETE_ANSWER
	 * @see #FIRMWARE_UPDATE_BINARY_BLOCK
	 * @see #FIRMWARE_UPDATE_BINARY_BLOCK_ANSWER
	 * @see #FIRMWARE_UPDATE_ABORT
	 * @see #FIRMWARE_UPDATE_TARGET_RESET
	 * @see #FIRMWARE_UPDATE_ERROR
	 * @see #FIRMWARE_UPDATE_TARGET_INFO
	 */
	public int getFirmwareEventType() {
		return firmwareEventType;
	}

	@Override
	public String toString() {
		// This adds nothing to Event's text. The per-type details (target, size, offset, status)
		// appear only in getEventLogString.
		return super.toString();
	}

	/* (non-Javadoc)
	 * @see com.android.com.digi.connector.core.events.Event#getEventTypeTag()
	 */
	@Override
	public String getEventTypeTag() {
		// All ten firmware event kinds share this one tag, so getFirmwareEventType is the only way
		// to tell them apart.
		return TAG_FIRMWARE;
	}

	/**
	 * This class represents an update firmware request event.
	 *
	 * @see FirmwareEvent
	 */
	public static class FirmwareUpdateRequestEvent extends FirmwareEvent {

		/** Image size. */
		private int size;

		/** String to identify the firmware image. */
		private String fileName;

		/**
		 * Creates a FirmwareUpdateRequestEvent with the given target.
		 *
		 * @param target Target of the firmware update request message.
		 * @param size Image size.
		 * @param fileName A string to identify the firmware image.
		 */
		protected FirmwareUpdateRequestEvent(int target, int size, String fileName) {
			// Each subclass fixes its own firmware event type in its constructor, so the type
			// reported by getFirmwareEventType always matches the concrete class.
			super(FIRMWARE_UPDATE_REQUEST, target);
			this.size = size;
			// Neither size nor fileName is checked. A negative size is logged as it is, and a null
			// fileName is appended as the text "null".
			this.fileName = fileName;
		}

		@Override
		public String toString() {
			return super.toString();
		}

		@Override
		public String getEventLogString() {
			StringBuilder messageBuilder = new StringBuilder(
					"Received firmware update request for target '"); //$NON-NLS-1$
			messageBuilder.append(target).append("' with size '"); //$NON-NLS-1$
			messageBuilder.append(size).append("' and file '"); //$NON-NLS-1$
			messageBuilder.append(fileName).append("'."); //$NON-NLS-1$
			return messageBuilder.toString();
		}

		/**
		 *
		 * Returns the image size.
		 *
		 * @return The image size.
		 */
		public int getSize() {
			return size;
		}

		/**
		 *
		 * Returns the identification string of the firmware image.
		 *
		 * @return The identification string of the firmware image.
		 */
		public String getFirmwareIDString() {
			return fileName;
		}

	}

	/**
	 * This class represents an firmware update request answer message.
	 *
	 * @see FirmwareEvent
	 */
	public static class FirmwareUpdateRequestAnswerEvent extends FirmwareEvent {

		/** Request answer. */
		private int requestAnswer;

		/**
		 * Creates a FirmwareRequestAnswerEvent with the given parameters.
		 *
		 * @param target Target of the request answer message.
		 * @param requestAnswer Request answer. Valid values are:
		 *                      <ul>
		 *                        <li>{@link #REQUEST_ANSWER_ERROR}</li>
		 *                        <li>{@link #REQUEST_ANSWER_OK}</li>
		 *                        <li>{@link #REQUEST_ANSWER_FILE_TOO_LARGE}</li>
		 *                        <li>{@link #REQUEST_ANSWER_INVALID_VERSION}</li>
		 *                        <li>{@link #REQUEST_ANSWER_NOT_AUTHENTICATED}</li>
		 *                        <li>{@link #REQUEST_ANSWER_NOT_ALLOWED}</li>
		 *                        <li>{@link #REQUEST_ANSWER_REJECT}</li>
		 *                      </ul>
		 */
		protected FirmwareUpdateRequestAnswerEvent(int target, int requestAnswer) {
			super(FIRMWARE_UPDATE_REQUEST_ANSWER, target);
			this.requestAnswer = requestAnswer;
			// Any answer other than REQUEST_ANSWER_OK raises severity to error, including codes
			// outside the listed constants. An accepted request keeps whatever severity Event
			// starts with.
			if (requestAnswer != REQUEST_ANSWER_OK)
				setSeverity(SEVERITY_ERROR);
		}

		@Override
		public String toString() {
			return super.toString();
		}

		@Override
		public String getEventLogString() {
			switch (requestAnswer) {
				case REQUEST_ANSWER_OK:
					return "Update firmware request accepted."; //$NON-NLS-1$
				// REQUEST_ANSWER_DENIED has its own message here, although the constructor
				// documentation does not list it among the valid values.
				case REQUEST_ANSWER_DENIED:
					return "Error, update firmware request denied."; //$NON-NLS-1$
				case REQUEST_ANSWER_FILE_TOO_LARGE:
					return "Error, update firmware request cannot be accepted due to file size too large."; //$NON-NLS-1$
				case REQUEST_ANSWER_INVALID_VERSION:
					return "Error, update firmware request cannot be accepted due to invalid firmware version."; //$NON-NLS-1$
				case REQUEST_ANSWER_NOT_AUTHENTICATED:
					return "Error, cannot accept firmware update, not authenticated."; //$NON-NLS-1$
				case REQUEST_ANSWER_NOT_ALLOWED:
					return "Error, update firmware is not allowed."; //$NON-NLS-1$
				case REQUEST_ANSWER_REJECT:
					return "Error, firmware update request rejected"; //$NON-NLS-1$
				case REQUEST_ANSWER_ERROR:
					return "Error occurred while processing update firmware request."; //$NON-NLS-1$
				default:
					// An unknown answer code yields an empty log string while the event still
					// carries error severity.
					return ""; //$NON-NLS-1$
			}
		}

		/**
		 * Returns the request answer of the update firmware request answer.
		 *
		 * @return The request answer of the update firmware request answer.
		 */
		public int getRequestAnswer() {
			return requestAnswer;
		}
	}

	/**
	 * This class represents an update firmware error event.
	 *
	 * @see FirmwareEvent
	 */
	public static class FirmwareErrorEvent extends FirmwareEvent {

		/** Error code obtained from the update firmware message. */
		private int errorType;

		/**
		 * Creates a new {@link FirmwareEvent.FirmwareErrorEvent} with the given parameters.
		 *
		 * @param target Target of the new firmware event.
		 * @param errorType Error type the event represents. Valid values are:
		 *                  <ul>
		 *                    <li>{@link #ERROR_INVALID_TARGET}</li>
		 *                    <li>{@link #ERROR_INVALID_OPCODE}</li>
		 *                    <li>{@link #ERROR_MALFORMED_MESSAGE}</li>
		 *                  </ul>
		 */
		protected FirmwareErrorEvent(int target, int errorType) {
			super(FIRMWARE_UPDATE_ERROR, target);
			this.errorType = errorType;
			// An error event always has error severity, whatever the error type.
			setSeverity(SEVERITY_ERROR);
		}

		/**
		 * Creates a new {@link FirmwareEvent.FirmwareErrorEvent} with the given error type.
		 *
		 * @param errorType Error type the event represents. Valid values are:
		 *                  <ul>
		 *                    <li>{@link #ERROR_INVALID_TARGET}</li>
		 *                    <li>{@link #ERROR_INVALID_OPCODE}</li>
		 *                    <li>{@link #ERROR_MALFORMED_MESSAGE}</li>
		 *                  </ul>
		 */
		protected FirmwareErrorEvent(int errorType) {
			// No target is given here, so target keeps its default of 0.
			super(FIRMWARE_UPDATE_ERROR);
			this.errorType = errorType;
			setSeverity(SEVERITY_ERROR);
		}

		@Override
		public String toString() {
			return super.toString();
		}

		@Override
		public String getEventLogString() {
			String message = "Update firmware error: "; //$NON-NLS-1$
			// There is no default branch, so an unknown error type logs only the "Update firmware
			// error: " prefix.
			switch (errorType) {
				case ERROR_INVALID_TARGET:
					message += "Invalid target '"; //$NON-NLS-1$
					// Only this case includes the target in the message. For an error built
					// without a target, it prints 0.
					message += target + "'."; //$NON-NLS-1$
					break;
				case ERROR_INVALID_OPCODE:
					message += "Received invalid opcode."; //$NON-NLS-1$
					break;
				case ERROR_MALFORMED_MESSAGE:
					message += "Malformed message."; //$NON-NLS-1$
					break;
			}
			return message;
		}

		/**
		 * Returns the error type associated with this event.
		 *
		 * @return The error type associated with this event.
		 *
		 * @see #ERROR_INVALID_TARGET
		 * @see #ERROR_INVALID_OPCODE
		 * @see #ERROR_MALFORMED_MESSAGE
		 */
		public int getErrorType() {
			return errorType;
		}
	}

	/**
	 * This class represents an update firmware abort event.
	 *
	 * @see FirmwareEvent
	 */
	public static class FirmwareUpdateAbortEvent extends FirmwareEvent {

		/** Abort reason obtained from the update firmware abort message. */
		private int reason;

		/**
		 * Creates a new FirmwareUpdateAbortEvent with the given parameters.
		 *
		 * @param target Target of the abort firmware event.
		 * @param reason Abort reason. Values are:
		 *               <ul>
		 *                    <li>{@link #ABORT_REASON_SERVER_CLIENT}</li>
		 *                    <li>{@link #ABORT_REASON_DOWNLOAD_ERROR}</li>
		 *                    <li>{@link #ABORT_REASON_INVALID_OFFSET}</li>
		 *                    <li>{@link #ABORT_REASON_UNEXPECTED_BINARY_BLOCK}</li>
		 *                    <li>{@link #ABORT_REASON_HARDWARE_ERROR}</li>
		 *               </ul>
		 */
		protected FirmwareUpdateAbortEvent(int target, int reason) {
			super(FIRMWARE_UPDATE_ABORT, target);
			this.reason = reason;
			// An abort always has error severity, whatever the reason, including the client/server
			// request case.
			setSeverity(SEVERITY_ERROR);
		}

		@Override
		public String toString() {
			return super.toString();
		}

		@Override
		public String getEventLogString() {
			String message = "Firmware update aborted in target '"; //$NON-NLS-1$
			message += target + "' due to "; //$NON-NLS-1$
			switch (reason) {
				case ABORT_REASON_SERVER_CLIENT:
					return message + "client/server request."; //$NON-NLS-1$
				case ABORT_REASON_DOWNLOAD_ERROR:
					return message + "unspecified error found."; //$NON-NLS-1$
				case ABORT_REASON_INVALID_OFFSET:
					return message + "invalid offset received."; //$NON-NLS-1$
				case ABORT_REASON_UNEXPECTED_BINARY_BLOCK:
					return message + "unexpected binary block received."; //$NON-NLS-1$
				case ABORT_REASON_HARDWARE_ERROR:
					return message + "hardware error."; //$NON-NLS-1$
				default:
					// An unknown reason returns the message cut off after "due to ".
					return message;
			}
		}

		/**
		 * Returns the abort reason for the firmware update.
		 *
		 * @return The abort reason for the firmware update.
		 *
		 * @see #ABORT_REASON_SERVER_CLIENT
		 * @see #ABORT_REASON_DOWNLOAD_ERROR
		 * @see #ABORT_REASON_INVALID_OFFSET
		 * @see #ABORT_REASON_UNEXPECTED_BINARY_BLOCK
		 * @see #ABORT_REASON_HARDWARE_ERROR
		 */
		public int getAbortReason() {
			return reason;
		}

	}

	/**
	 * This class represents a binary block event.
	 *
	 * @see FirmwareEvent
	 */
	public static class FirmwareBinaryBlockEvent extends FirmwareEvent {

		/** The offset of the corresponding binary block. */
		private int offset;

		/**
		 * Creates a FirmwareBinaryBlockEvent with the given target and offset.
		 *
		 * @param target Target of the binary block event.
		 * @param offset Offset of the binary block.
		 */
		protected FirmwareBinaryBlockEvent(int target, int offset) {
			super(FIRMWARE_UPDATE_BINARY_BLOCK, target);
			// A received block always logs at debug severity, independent of how its answer turns
			// out.
			// The order relative to the offset assignment does not matter.
			setSeverity(SEVERITY_DEBUG);
			this.offset = offset;
		}

		@Override
		public String toString() {
			return super.toString();
		}

		@Override
		public String getEventLogString() {
			StringBuilder messageBuilder = new StringBuilder(
					"Received binary data block for target '"); //$NON-NLS-1$
			messageBuilder.append(target).append("' with offset '"); //$NON-NLS-1$
			messageBuilder.append(offset).append("'."); //$NON-NLS-1$
			return messageBuilder.toString();
		}

		/**
		 * Returns the offset of the corresponding binary block.
		 *
		 * @return The offset of the binary block.
		 */
		public int getOffset() {
			return offset;
		}

	}

	/**
	 * This class represents a binary block answer event.
	 *
	 * @see FirmwareEvent
	 */
	public static class FirmwareBinaryBlockACKEvent extends FirmwareEvent {

		/** The offset of the corresponding binary block. */
		private int offset;

		/** Status of the binary block answer. */
		private int status;

		/**
		 * Creates a new FirmwareBinaryBlockACKEvent.
		 *
		 * @param target The firmware target.
		 * @param offset Offset of the binary block.
		 * @param status Status of the binary block answer.
		 */
		protected FirmwareBinaryBlockACKEvent(int target, int offset, int status) {
			super(FIRMWARE_UPDATE_BINARY_BLOCK_ANSWER, target);
			this.status = status;
			this.offset = offset;
			// Success is status 0, the value REQUEST_ANSWER_OK has. Any other status gives
			// error severity and the error message below. Unlike the request answer event, the
			// success case sets debug severity explicitly.
			if (status != REQUEST_ANSWER_OK)
				setSeverity(SEVERITY_ERROR);
			else
				setSeverity(SEVERITY_DEBUG);
		}

		@Override
		public String toString() {
			return super.toString();
		}

		@Override
		public String getEventLogString() {
			// This uses the same zero test as the constructor, so the message and the severity
			// always agree. Keep the two checks in step if the success value changes.
			return status == REQUEST_ANSWER_OK ? "Binary block with offset '" + offset + "' for target '"
					+ target + "' successfully handled."
					: "Error handling binary block with offset '" + offset + "' for target '"
							+ target + "'.";
		}

		/**
		 * Returns the block offset.
		 *
		 * @return The block offset.
		 */
		public int getOffset() {
			return offset;
		}

		/**
		 * Returns the binary block status.
		 *
		 * @return The binary block status.
		 */
		public int getStatus() {
			return status;
		}

	}

	/**
	 * This class represents a firmware complete update event.
	 *
	 * @see FirmwareEvent
	 */
	public static class FirmwareCompleteEvent extends FirmwareEvent {

		/** Image size. */
		private int size;

		/** Image checksum when updating. */
		private byte[] checksum;

		/**
		 * Creates a FirmwareCompleteEvent with the given target, size and checksum.
		 *
		 * @param target Target of the event.
		 * @param size Image size.
		 * @param checksum Image checksum when updating.
		 */
		protected FirmwareCompleteEvent(int target, int size, byte[] checksum) {
			super(FIRMWARE_UPDATE_COMPLETE, target);
			this.size = size;
			// The array is stored as given, and getChecksum returns the same reference. Later
			// changes to it by the caller or by a reader show through in this event.
			this.checksum = checksum;
		}

		@Override
		public String toString() {
			return super.toString();
		}

		@Override
		public String getEventLogString() {
			StringBuilder messageBuilder = new StringBuilder(
					"Received firmware update completed message for target '"); //$NON-NLS-1$
			messageBuilder.append(target).append("'. "); //$NON-NLS-1$
			// The checksum is not part of the log line, only the target and size.
			messageBuilder.append("Image size: ").append(size).append("."); //$NON-NLS-1$ //$NON-NLS-2$
			return messageBuilder.toString();
		}

		/**
		 * Returns the image size.
		 *
		 * @return the image size.
		 */
		public int getSize() {
			return size;
		}

		/**
		 * Returns the checksum when updating the firmware.
		 *
		 * @return the checksum.
		 */
		public byte[] getChecksum() {
			return checksum;
		}

	}

	/**
	 * This class represents a firmware complete update answer event.
	 *
	 * @see FirmwareEvent
	 */
	public static class FirmwareCompleteAnswerEvent extends FirmwareEvent {

		/** Image checksum when updating. */
		private byte[] checksum;

		/** The new firmware version. */
		private String version;

		/** Operation status. */
		private int status;

		/**
		 * Creates a new FirmwareCompleteAnswerEvent with the given parameters.
		 *
		 * @param target Target of the event.
		 * @param version New firmware version.
		 * @param checksum Image checksum when updating.
		 * @param status Operation status. Valid values are:
		 *               <ul>
		 *                 <li>{@link #UPDATE_COMPLETE_STATUS_OK}</li>
		 *                 <li>{@link #UPDATE_COMPLETE_STATUS_CHECKSUM_ERROR}</li>
		 *                 <li>{@link #UPDATE_COMPLETE_STATUS_ERROR}</li>
		 *               </ul>
		 */
		protected FirmwareCompleteAnswerEvent(int target, String version, byte[] checksum, int status) {
			super(FIRMWARE_UPDATE_COMPLETE_ANSWER, target);
			this.version = version;
			// As with the complete event, the checksum array is kept and returned by reference.
			// The version string may be null, since nothing here checks it.
			this.checksum = checksum;
			this.status = status;
			// Both failure statuses, and any unknown status, raise severity to 2. Only
			// UPDATE_COMPLETE_STATUS_OK keeps Event's default.
			if (status != UPDATE_COMPLETE_STATUS_OK)
				setSeverity(SEVERITY_ERROR);
		}

		@Override
		public String toString() {
			return super.toString();
		}

		@Override
		public String getEventLogString() {
			switch (status) {
				case UPDATE_COMPLETE_STATUS_OK:
					return "Firmware update operation for target '" + target + "' completed successfully."; //$NON-NLS-1$
				case UPDATE_COMPLETE_STATUS_CHECKSUM_ERROR:
				// Checksum failures and storage failures log the same text, so getStatus is the
				// only way to tell them apart. Version and checksum never appear in the log.
				case UPDATE_COMPLETE_STATUS_ERROR:
					return "Firmware update operation for target '" + target + "' failed."; //$NON-NLS-1$
				default:
					// An unknown status logs an empty string even though severity was raised to 2.
					return ""; //$NON-NLS-1$
			}
		}

		/**
		 * Returns the firmware version.
		 *
		 * @return the firmware version.
		 */
		public String getVersion() {
			return version;
		}

		/**
		 * Returns the image checksum when updating.
		 *
		 * @return the image checksum.
		 */
		public byte[] getChecksum() {
			return checksum;
		}

		/**
		 * Returns the operation status.
		 *
		 * @return the operation status.
		 */
		public int getStatus() {
			return status;
		}

	}

	/**
	 * This class represents a target reset firmware event.
	 *
	 * @see FirmwareEvent
	 */
	public static class FirmwareTargetResetEvent extends FirmwareEvent {

		/**
		 * Creates a new FirmwareTargetResetEvent with the given target.
		 *
		 * @param target The firmware target.
		 */
		protected FirmwareTargetResetEvent(int target) {
			// Reset events, like target info events, set no severity, so both keep Event's
			// default.
			super(FIRMWARE_UPDATE_TARGET_RESET, target);
		}

		@Override
		public String toString() {
			return super.toString();
		}

		@Override
		public String getEventLogString() {
			return "Received firmware target reset request for target '" + target + "'.";
		}

	}

	/**
	 * This class represents a target information request firmware event.
	 *
	 * @see FirmwareEvent
	 */
	public static class FirmwareTargetInfoEvent extends FirmwareEvent {

		/**
		 * Creates a new FirmwareTargetInfoEvent with the given target.
		 *
		 * @param target The firmware target.
		 */
		protected FirmwareTargetInfoEvent(int target) {
			super(FIRMWARE_UPDATE_TARGET_INFO, target);
		}

		@Override
		public String toString() {
			return super.toString();
		}

		@Override
		public String getEventLogString() {
			return "Received firmware target information request for target '" + target + "'.";
		}

	}

}
