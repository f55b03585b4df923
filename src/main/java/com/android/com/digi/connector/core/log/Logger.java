package com.android.com.digi.connector.core.log;

import com.android.com.digi.connector.core.events.Event;

/**
 * This class is used to log console messages depending on the logger implementation.
 * If no logger is set, nothing will be logged.
 */
public class Logger {

    /**
     * Logs a user defined message by calling the connector console logger.
     *
     * @param logger The connector console logger.
     * @param message The message to log.
     */
    public static void log(ConnectorLogger logger, String message) {
        // A null logger turns every method here into a no-op, so callers can pass an unset logger
        // without checking it.
        if(logger == null)
            return;
        // This calls the protected log directly, so user messages bypass every filter and get no
        // date or level prefix.
        logger.log(message);
    }

    /**
     * Logs a system caught exception by calling the connector console logger.
     *
     * @param logger The connector console logger.
     * @param e The exception to log.
     */
    public static void logException(ConnectorLogger logger, Exception e) {
        if(logger == null)
            return;
        logger.logException(e);
    }

    /**
     * Logs a system full error message by calling the connector console logger.
     *
     * @param logger The connector console logger.
     * @param message The error message to log.
     */
    public static void logSystemError(ConnectorLogger logger, String message) {
        if(logger == null)
            return;
        logger.logSystemError(message);
    }

    /**
     * Logs a system debug message by calling the connector console logger.
     *
     * @param logger The connector console logger.
     * @param message The debug message to log.
     */
    public static void logSystemDebug(ConnectorLogger logger, String message) {
        if(logger == null)
            return;
        logger.logSystemDebug(message);
    }

    /**
     * Logs a system information message by calling the connector console logger.
     *
     * @param logger The connector console logger.
     * @param message The information message to log.
     */
    public static void logSystemInfo(ConnectorLogger logger, String message) {
        if(logger == null)
            return;
        logger.logSystemInfo(message);
    }

    /**
     * Logs Device Cloud events that are thrown by the system.
     *
     * @param logger The connector console logger.
     * @param event Device Cloud Event.
     */
    public static void logEvent(ConnectorLogger logger, Event event) {
        if(logger == null)
            return;
        logger.logEvent(event);
    }

    /**
     * Logs any packet that is being sent to Device Cloud, or any packet coming from Device Cloud
     * depending on the log level of the implementation.
     *
     * @param logger The connector console logger.
     * @param message The information message to log.
     */
    public static void logPackets(ConnectorLogger logger, String message) {
        if(logger == null)
            return;
        // Packets are written only when packet logging is on. They then go through logSystemDebug,
        // so the system-event and debug filters must also be on for them to appear.
        if(logger.logPackets())
            logger.logSystemDebug(message);
    }
}
