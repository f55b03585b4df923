package com.android.com.digi.connector.core.facilities.messaging;

/**
 * Error IDs go out as single bytes in error replies, and the description becomes part of the reply
 * message.
 */
public enum FileSystemError {
    ERROR_FATAL(0, "Fatal error"), 
    ERROR_PATH_NOT_FOUND(1, "Path not found"), 
    ERROR_INSUFFICENT_STORAGE(2, "Insufficent storage space"), 
    ERROR_REQUEST_FORMAT_ERROR(3, "Request format error"),
    ERROR_INVALID_PARAMETER(4, "Invalid parameter(s)"),
    ERROR_OUT_OF_MEMORY(5, "Out of memory"),
    ERROR_PERMISSION_DENIED(6, "Permission denied"),
    ERROR_IS_DIRECTORY(7, "Is a directory");

    private int id;
    private String description;

    private FileSystemError(int errorId, String errorDesc) {
        this.id = errorId;
        this.description = errorDesc;
    }

    /**
     * Get the error ID.
     * 
     * @return the error ID.
     */
    public int getID() {
        return id;
    }

    /**
     * Get the detailed description of the error.
     * 
     * @return the error description.
     */
    public String getDescription() {
        return description;
    }
}
