package com.android.com.digi.connector.core.log;

import com.android.com.digi.connector.core.events.Event;
import com.android.com.digi.connector.core.utils.DateUtils;

/**
 * This class is an abstraction of a logger that is used in an Android platform.
 * It defines some logging methods to be implemented.
 */
public abstract class ConnectorLogger {

    /**
     * Holds the most recently constructed logger. getInstance returns null until some subclass has
     * been constructed.
     */
    private static ConnectorLogger instance = null;

    /**
     * Every subclass constructor replaces the shared instance, so the last logger built is the one
     * getInstance returns.
     */
    public ConnectorLogger(){ instance = this; }

    /**
     * Returns logger instance.
     *
     * @return Logger instance.
     */
    public static ConnectorLogger getInstance() { return instance; }

    /**
     * Logs the given message.
     *
     * @param message Message to be logged.
     */
    protected abstract void log(String message);

    /**
     * Logs the given exception.
     *
     * @param e Exception to be logged.
     */
    public abstract void logException(Exception e);

    /**
     * Logs the given system error message.
     *
     * @param message Error message to be logged.
     */
    public void logSystemError(String message) {
        // A system message is written only when both the system-event filter and the error-level
        // filter are on. Either one off suppresses it.
        if(!logSystemEvents()||!logErrorMessages())
            return;
        // Output looks like "[<date and time>][ERROR]<message>", with no space between the tags
        // and the message.
        log("[" + DateUtils.getDateAndTimeNow() + "]" +
                "[ERROR]" + message);
    }

    /**
     * Logs the given system debug message.
     *
     * @param message Debug message to be logged.
     */
    public void logSystemDebug(String message) {
        // This uses the same two-filter rule as logSystemError, with the debug-level filter.
        if(!logSystemEvents()||!logDebugMessages())
            return;
        log("[" + DateUtils.getDateAndTimeNow() + "]" +
                "[DEBUG]" + message);
    }

    /**
     * Logs the given system information message.
     *
     * @param message Information message to be logged.
     */
    public void logSystemInfo(String message) {
        // This uses the same two-filter rule as logSystemError, with the information-level filter.
        if(!logSystemEvents()||!logInformationMessages())
            return;
        log("[" + DateUtils.getDateAndTimeNow() + "]" +
                "[INFO]" + message);
    }

    /**
     * Indicates if Data Point events should be logged.
     *
     * @return {@code true} if Data Point events are logged, {@code false} otherwise.
     */
    public abstract boolean logDataPointEvents();

    /**
     * Indicates if File System events should be logged.
     *
     * @return {@code true} if File System events are logged, {@code false} otherwise.
     */
    public abstract boolean logFileSystemEvents();

    /**
     * Indicates if Remote Configuration Interface events should be logged.
     *
     * @return {@code true} if RCI events are logged, {@code false} otherwise.
     */
    public abstract boolean logRCIEvents();

    /**
     * Indicates if System events should be logged.
     *
     * @return {@code true} if System events are logged, {@code false} otherwise.
     */
    public abstract boolean logSystemEvents();

    /**
     * Indicates if Connection events should be logged.
     *
     * @return {@code true} if Connection events are logged, {@code false} otherwise.
     */
    public abstract boolean logConnectionEvents();

    /**
     * Indicates if Device Request events should be logged.
     *
     * @return {@code true} if Device Request events are logged, {@code false} otherwise.
     */
    public abstract boolean logDeviceRequestEvents();

    /**
     * Indicates if Information messages should be logged.
     *
     * @return {@code true} if Information messages are logged, {@code false} otherwise.
     */
    public abstract boolean logInformationMessages();

    /**
     * Indicates if Error messages should be logged.
     *
     * @return {@code true} if Error messages are logged, {@code false} otherwise.
     */
    public abstract boolean logErrorMessages();

    /**
     * Indicates if Debug messages should be logged.
     *
     * @return {@code true} if Debug messages are logged, {@code false} otherwise.
     */
    public abstract boolean logDebugMessages();

    /**
     * Indicates if Packet logs should be logged.
     *
     * @return {@code true} if Packet logs should be logged, {@code false} otherwise.
     */
    public abstract boolean logPackets();

    /**
     * Indicates if all the exceptions should be logged.
     *
     * @return {@code true} to log all exceptions, {@code false} otherwise.
     */
    public abstract boolean logExceptions();

    /**
     * Indicates if Firmware events should be logged.
     *
     * @return {@code true} if Firmware events are logged, {@code false} otherwise.
     */
    public abstract boolean logFirmwareEvents();

    /**
     * Indicates if Data Push events should be logged.
     *
     * @return {@code true} if Data Push events are logged, {@code false} otherwise.
     */
    public abstract boolean logDataPushEvents();

    /**
     * Logs the given Device Cloud event according to the defined filtering settings.
     *
     * @param event Event to be logged.
     */
    public void logEvent(Event event){

        // Each event type maps to one category filter. Any other type is dropped silently.
        switch (event.getEventType()) {
            case Event.TYPE_FIRMWARE:
                // The category filter is checked first, then severity. Both must pass for the
                // event to be logged.
                if(logFirmwareEvents()) {
                    // Events are written with their own toString, without the date and level
                    // prefix that system messages get.
                    if(checkEventSeverity(event))
                        log(event.toString());
                }
                break;
            case Event.TYPE_CONNECTION:
                if(logConnectionEvents()) {
                    if(checkEventSeverity(event))
                        log(event.toString());
                }
                break;
            case Event.TYPE_DATA_PUSH:
                if(logDataPushEvents()) {
                    if(checkEventSeverity(event))
                        log(event.toString());
                }
                break;
            case Event.TYPE_RCI:
                if(logRCIEvents()) {
                    if(checkEventSeverity(event))
                        log(event.toString());
                }
                break;
            case Event.TYPE_FILE_SYSTEM:
                if(logFileSystemEvents()) {
                    if(checkEventSeverity(event))
                        log(event.toString());
                }
                break;
            case Event.TYPE_DEVICE_REQUEST:
                if(logDeviceRequestEvents()) {
                    if(checkEventSeverity(event))
                        log(event.toString());
                }
                break;
            case Event.TYPE_DATA_POINT:
                if(logDataPointEvents()) {
                    if(checkEventSeverity(event))
                        log(event.toString());
                }
                break;
        }
    }

    /**
     * Check if the Device Cloud Event severity is filtered in the logging system.
     *
     * @param event DeviceCloudEvent to be logged.
     * @return {@code true} if the severity is accepted, {@code false} otherwise.
     */
    private boolean checkEventSeverity(Event event) {

        // Each severity maps to its level filter.
        switch (event.getEventSeverity()) {
            case Event.SEVERITY_INFO:
                if(logInformationMessages())
                    return true;
                break;
            case Event.SEVERITY_DEBUG:
                if(logDebugMessages())
                    return true;
                break;
            case Event.SEVERITY_ERROR:
                if(logErrorMessages())
                    return true;
                break;
        }
        // Unknown severity codes are rejected, as are known ones whose level filter is off.
        return false;
    }
}
