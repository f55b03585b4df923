package com.android.com.digi.connector.core.events;

import com.android.com.digi.connector.core.facilities.messaging.FileSystemError;

/**
 * Class representing a file system event. Contains all the information 
 * related to Cloud Connector file system interactions like the file system 
 * action, the path or the errors in case there are any.
 */
public abstract class FileSystemEvent extends Event {
	
	// Published constants.
	/** File system event type representing a file upload event. */
	public static final int FILE_UPLOAD = 0;
	/** File system event type representing a file download event. */
	public static final int FILE_DOWNLOAD = 1;
	/** File system event type representing a file list event. */
	public static final int FILE_LIST = 2;
	/** File system event type representing a file remove event. */
	public static final int FILE_REMOVE = 3;
	/** File system event type representing a file error event. */
	public static final int FILE_ERROR = 4;
	
	/**
	 * Tag shared by all file system subclasses. Event.toString places it in brackets.
	 */
	private static final String TAG_FILE_SYSTEM = "File system";
	
	/**
	 * File system event type. 
	 * 
	 * @see #FILE_DOWNLOAD
	 * @see #FILE_LIST
	 * @see #FILE_UPLOAD
	 * @see #FILE_REMOVE
	 * @see #FILE_ERROR
	 */
	protected int fileSystemEventType;
	/** The path of the file in the file system. */
	protected String path;
	
	/**
	 * Constructor.
	 * 
	 * @param fileSystemEventType The file system event type.
	 * @param path The path of the file in the file system.
	 * 
	 * @see Event
	 * 
	 * @see #FILE_DOWNLOAD
	 * @see #FILE_LIST
	 * @see #FILE_UPLOAD
	 * @see #FILE_REMOVE
	 * @see #FILE_ERROR
	 */
	private FileSystemEvent(int fileSystemEventType, String path) {
		super(TYPE_FILE_SYSTEM);
		this.fileSystemEventType = fileSystemEventType;
		this.path = path;
	}
	
	/**
	 * Creates a new <b>file upload</b> event.
	 * 
	 * <p>This event is created when a file upload is detected by the Cloud 
	 * Connector.</p>
	 * 
	 * @param path The file path in the file system.
	 * 
	 * @return The new <b>file upload</b> event.
	 * 
	 * @see FileSystemEvent
	 */
	public static FileSystemEvent newFileUploadEvent(String path) {
		// Each factory fixes the file system event type through the chosen subclass. The path is
		// stored as given, null included.
		return new FileUploadEvent(path);
	}
	
	/**
	 * Creates a new <b>file download</b> event.
	 * 
	 * <p>This event is created when a file download is detected by the Cloud 
	 * Connector.</p>
	 * 
	 * @param path The file path in the file system.
	 * 
	 * @return The new <b>file download</b> event.
	 * 
	 * @see FileSystemEvent
	 */
	public static FileSystemEvent newFileDownloadEvent(String path) {
		return new FileDownloadEvent(path);
	}
	
	/**
	 * Creates a new <b>file list</b> event.
	 * 
	 * <p>This event is created when a file list is detected by the Cloud 
	 * Connector.</p>
	 * 
	 * @param path The file path in the file system.
	 * 
	 * @return The new <b>file list</b> event.
	 * 
	 * @see FileSystemEvent
	 */
	public static FileSystemEvent newFileListEvent(String path) {
		return new FileListEvent(path);
	}
	
	/**
	 * Creates a new <b>file remove</b> event.
	 * 
	 * <p>This event is created when a file removal is detected by the Cloud 
	 * Connector.</p>
	 * 
	 * @param path The file path in the file system.
	 * 
	 * @return The new <b>file remove</b> event.
	 * 
	 * @see FileSystemEvent
	 */
	public static FileSystemEvent newRemoveFileEvent(String path) {
		return new FileRemoveEvent(path);
	}
	
	/**
	 * Creates a new <b>file system error</b> event.
	 * 
	 * <p>This event is created when any file system error occurs in the Cloud 
	 * Connector.</p>
	 * 
	 * @param action The event file system action.
	 * @param path The file path in the file system related to the error.
	 * @param errorType The error type.
	 * 
	 * @return The new <b>file system error</b> event.
	 * 
	 * @see FileSystemEvent
	 * @see FileSystemError
	 * 
	 * @see #FILE_DOWNLOAD
	 * @see #FILE_LIST
	 * @see #FILE_UPLOAD
	 * @see #FILE_REMOVE
	 * @see #FILE_ERROR
	 */
	public static FileSystemEvent newFileSystemErrorEvent(
			int action, 
			String path, 
			FileSystemError errorType) {
		
		// The factory takes action before path, but the constructor takes path before action. Keep
		// this order when editing either one.
		return new FileSystemErrorEvent(path, action, errorType);
	}
	
	/**
	 * Creates a new <b>file system error</b> event.
	 * 
	 * <p>This event is created when any file system error occurs in the Cloud 
	 * Connector.</p>
	 * 
	 * @param action The event file system action.
	 * @param path The file path in the file system related to the error.
	 * @param errorType The error type.
	 * @param hint The error hint.
	 * 
	 * @return The new <b>file system error</b> event.
	 * 
	 * @see FileSystemEvent
	 * @see FileSystemError
	 * 
	 * @see #FILE_DOWNLOAD
	 * @see #FILE_LIST
	 * @see #FILE_UPLOAD
	 * @see #FILE_REMOVE
	 * @see #FILE_ERROR
	 */
	public static FileSystemEvent newFileSystemErrorEvent(
			int action,
			String path,
			FileSystemError errorType,
			String hint) {
		
		// The hint is appended after the error description in the log. Pass null for no hint.
		return new FileSystemErrorEvent(path, action, errorType, hint);
	}
	
	/**
	 * Creates a new <b>file system error</b> event.
	 * 
	 * <p>This event is created when a general file system error occurs in the 
	 * Cloud Connector.</p>
	 * 
	 * @param errorType The error type.
	 * 
	 * @return The new <b>file system error</b> event.
	 * 
	 * @see FileSystemEvent
	 * @see FileSystemError
	 */
	public static FileSystemEvent newFileSystemErrorEvent(
			FileSystemError errorType) {
		
		// The path becomes null and the action 0. Since FILE_UPLOAD is also 0, getAction returns
		// FILE_UPLOAD and the log text starts with "Error uploading file".
		return new FileSystemErrorEvent(errorType);
	}
	
	/**
	 * Returns the path of the file in the file system.
	 * 
	 * @return The path of the file in the file system.
	 */
	public String getPath() {
		return path;
	}
	
	/**
	 * Returns the file system event type.
	 * 
	 * @return The file system event type.
	 * 
	 * @see #FILE_DOWNLOAD
	 * @see #FILE_LIST
	 * @see #FILE_UPLOAD
	 * @see #FILE_REMOVE
	 * @see #FILE_ERROR
	 */
	public int getFileSystemEventType() {
		// For error events this is always FILE_ERROR. The operation that failed is in
		// FileSystemErrorEvent.getAction.
		return fileSystemEventType;
	}
	
	@Override
	public String toString() {
		return super.toString();
	}
	
	@Override
	public String getEventTypeTag() {
		return TAG_FILE_SYSTEM;
	}
	
	/**
	 * Class representing a file upload event. Contains the file path.
	 */
	public static class FileUploadEvent extends FileSystemEvent {
		
		/**
		 * Constructor.
		 * 
		 * @param path The path of the file in the file system.
		 * 
		 * @see FileSystemEvent
		 */
		protected FileUploadEvent(String path) {
			super(FILE_UPLOAD, path);
		}
		
		@Override
		public String toString() {
			return super.toString();
		}
		
		@Override
		public String getEventLogString() {
			return "File upload requested for '"+path+"'";
		}
	}

	/**
	 * Class representing a file download event. Contains the file path.
	 */
	public static class FileDownloadEvent extends FileSystemEvent {
		
		/**
		 * Constructor.
		 * 
		 * @param path The path of the file in the file system.
		 * 
		 * @see FileSystemEvent
		 */
		protected FileDownloadEvent(String path) {
			super(FILE_DOWNLOAD, path);
		}
		
		@Override
		public String toString() {
			return super.toString();
		}
		
		@Override
		public String getEventLogString() {
			return "File download requested for '"+path+"'";
		}
	}

	/**
	 * Class representing a file list event. Contains the file path.
	 */
	public static class FileListEvent extends FileSystemEvent {
		
		/**
		 * Constructor.
		 * 
		 * @param path The path of the file in the file system.
		 * 
		 * @see FileSystemEvent
		 */
		protected FileListEvent(String path) {
			super(FILE_LIST, path);
		}
		
		@Override
		public String toString() {
			return super.toString();
		}
		
		@Override
		public String getEventLogString() {
			return "File list requested in '"+path+"'";
		}
	}
	
	/**
	 * Class representing a file remove event. Contains the file path.
	 */
	public static class FileRemoveEvent extends FileSystemEvent {
		
		/**
		 * Constructor.
		 * 
		 * @param path The path of the file in the file system.
		 * 
		 * @see FileSystemEvent
		 */
		protected FileRemoveEvent(String path) {
			super(FILE_REMOVE, path);
		}
		
		@Override
		public String toString() {
			return super.toString();
		}
		
		@Override
		public String getEventLogString() {
			return "File removal requested for '"+path+"'";
		}
	}
	
	/**
	 * Class representing a file error event. Contains the file path related 
	 * to the error, the error type and, if available, the hint.
	 */
	public static class FileSystemErrorEvent extends FileSystemEvent {
		
		private int action;
		private FileSystemError errorType;
		private String hint;
		
		/**
		 * Constructor. 
		 * 
		 * @param path The path of the file in the file system. {@code null} 
		 * if unknown.
		 * @param action The event file system action.
		 * @param errorType The file system error type.
		 * @param hint The error hint or {@code null} if not available.
		 * 
		 * @see FileSystemEvent
		 */
		protected FileSystemErrorEvent(
				String path, 
				int action,
				FileSystemError errorType, 
				String hint) {
			
			// The event type is always FILE_ERROR, and the operation that failed is kept
			// separately in action.
			super(FILE_ERROR, path);
			this.action = action;
			this.errorType = errorType;
			this.hint = hint;
			// Set after the super call because Event(int) starts at info.
			this.setSeverity(Event.SEVERITY_ERROR);
		}
		
		/**
		 * Constructor. 
		 * 
		 * @param path The path of the file in the file system. {@code null} 
		 * if unknown.
		 * @param action The event file system action.
		 * @param errorType The file system error type.
		 * 
		 * @see FileSystemEvent
		 */
		protected FileSystemErrorEvent(
				String path, 
				int action, 
				FileSystemError errorType) {
			
			// A null hint means the log string ends right after the error description.
			this(path, action, errorType, null);
		}
		
		/**
		 * Constructor.
		 * 
		 * <p>Path is set to {@code null} and action to 0.</p>
		 * 
		 * @param errorType The file system error type.
		 * 
		 * @see FileSystemEvent
		 */
		protected FileSystemErrorEvent(FileSystemError errorType) {
			this(null, 0, errorType, null);
		}
		
		@Override
		public String toString() {
			return super.toString();
		}
		
		@Override
		public String getEventLogString() {
			// Example: action FILE_REMOVE, path "/a.txt", description "D" and hint "H" give "Error
			// removing file '/a.txt': D: H." With no path the result is "Error removing file: D.".
			String msg = getActionErrorMessage();
			
			// If error is not associated with a path, do not add empty path info.
			if (path != null && path.length() > 0)
				msg+= " '"+path+"': ";
			else 
				msg+= ": ";
			
			// errorType is used without a null check, so a null error type throws
			// NullPointerException here.
			msg+= errorType.getDescription();
			
			if (hint != null)
				msg +=": "+hint;
			
			// The trailing period is added in every case, after the hint if there is one.
			msg+= ".";
			
			return msg;
		}
		
		private String getActionErrorMessage() {
			switch (action) {
			case FILE_UPLOAD: return "Error uploading file";
			case FILE_DOWNLOAD: return "Error downloading file";
			// This text reads together with the path that follows, e.g. "Error listing files of
			// '/data': ...".
			case FILE_LIST: return "Error listing files of";
			case FILE_REMOVE: return "Error removing file";
			// FILE_ERROR and any other value give an empty prefix. The message then starts with "
			// '" and the path, or with ": " when there is no path.
			default: return "";
			}
		}
		
		/**
		 * Returns the error file system event action associated to this error 
		 * event.
		 * 
		 * @return The error file system event action associated to this error 
		 * event.
		 * 
		 * @see #FILE_UPLOAD
		 * @see #FILE_DOWNLOAD
		 * @see #FILE_LIST
		 * @see #FILE_REMOVE
		 */
		public int getAction() {
			return action;
		}
		
		/**
		 * Returns the error type.
		 * 
		 * @return The error type.
		 * 
		 * @see FileSystemError
		 */
		public FileSystemError getErrorType() {
			return errorType;
		}
		
		/**
		 * Returns the error hint or {@code null} if not available.
		 * 
		 * @return The error hint or {@code null} if not available.
		 */
		public String getHint() {
			return hint;
		}
	}
	
}
