package com.android.com.digi.connector.core;

import com.android.com.digi.connector.core.events.ConnectionEvent;
import com.android.com.digi.connector.core.events.DataPointEvent;
import com.android.com.digi.connector.core.events.DataPushEvent;
import com.android.com.digi.connector.core.events.Event;
import com.android.com.digi.connector.core.events.EventsListener;
import com.android.com.digi.connector.core.events.FileSystemEvent;
import com.android.com.digi.connector.core.events.FirmwareEvent;
import com.android.com.digi.connector.core.events.ListenerList;
import com.android.com.digi.connector.core.events.RCIEvent;
import com.android.com.digi.connector.core.facilities.firmware.FirmwareConstants;
import com.android.com.digi.connector.core.facilities.firmware.FirmwareTarget;
import com.android.com.digi.connector.core.facilities.firmware.IFirmwareUpdateImplementation;
import com.android.com.digi.connector.core.facilities.messaging.IDeviceRequestListener;
import com.android.com.digi.connector.core.facilities.messaging.IFileSystemImplementation;
import com.android.com.digi.connector.core.facilities.rci.IRCIExtension;
import com.android.com.digi.connector.core.log.ConnectorLogger;
import com.android.com.digi.connector.core.log.Logger;
import com.android.com.digi.connector.core.network.ConnectorNetworkManager;
import com.android.com.digi.connector.core.network.INetworkImplementation;
import com.android.com.digi.connector.core.preferences.ConnectorPreferencesManager;
import com.android.com.digi.connector.core.preferences.IConnectorPreferences;
import com.android.com.digi.connector.core.system.ConnectorSystemManager;
import com.android.com.digi.connector.core.system.ISystemImplementation;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * In Device Cloud context, the application running on the
 * local device is called a cloud connector. It is responsible for the
 * following:
 * <ul>
 * <li>Propagating from Device Cloud the communications/messages
 * to complete the requested action in the device</li>
 * <li>Sending device data to the Device Cloud.</li>
 * </ul>
 *
 */
public abstract class AbstractCloudConnector {
	//Maximum size of a data packet that can be sent to the Data Service server.
	// NOTE: may change in the future, do not hardcode it in your application.
	public static final int MAX_SIZE_OF_SEND_DATA_REQUEST_KB = 2 * 1024;
	// Maximum number of data points (csv lines) that can be contained in a single data point packet.
	// NOTE: may change in the future, do not hardcode it in your application.
	public static final int MAX_NUMBER_OF_DATA_POINTS_PER_PACKAGE = 250;
	// Maximum size of a data packet that can be contained in a device request response.
	// NOTE: may change in the future, do not hardcode it in your application.
	public static final int MAX_SIZE_OF_DEVICE_REQUESTS_REPLIES_KB = 2*1024;
	// Maximum size of a binary data packet.
	// NOTE: may change in the future, do not hardcode it in your application.
	public static final int MAX_SIZE_OF_BINARY_DATA_POINTS_KB = 64;

	protected ConnectorNetworkManager networkManager;
	protected ConnectorSystemManager systemManager;
	protected ConnectorPreferencesManager preferencesManager;
	protected ConnectorLogger connectorLogger;
	protected EDPHandler handler;
	protected ListenerList eventsListeners;
	protected IDeviceRequestListener deviceRequestListener;
	private RestrictionLevel restrictionLevel;
	/**
	 * Stays null when no file system implementation is passed to the constructor.
	 */
	private String storageRootDir;

	/**
	 * Returns the <code>AbstractCloudConnector</code> software version
	 * (e.g. 1.0.0)
	 *
	 * @return The Cloud Connector software version
	 */
	public abstract String getConnectorVersion();

	/**
	 * Constructor for a new Cloud Connector instance.
	 *
	 * @param networkImpl The network implementation for this platform.
	 * @param systemImpl The system implementation for this platform.
	 * @param connectorPreferences The preferences implementation for this platform.
	 * @param connectorLogger The logger for this platform.
	 * @param rciExtension The extension for remote configuration actions.
	 * @param fileSystemImpl The file system implementation for this platform.
	 * @param fwUpdateImpl firmware update implementation.
	 */
	public AbstractCloudConnector(INetworkImplementation networkImpl, ISystemImplementation systemImpl,
			IConnectorPreferences connectorPreferences, ConnectorLogger connectorLogger, IRCIExtension rciExtension,
			IFileSystemImplementation fileSystemImpl, IFirmwareUpdateImplementation fwUpdateImpl) {
		// The logger is stored before any manager is built, because the system and preferences
		// managers and the handler receive this instance and can call getLogger() while they are
		// being constructed.
		this.connectorLogger = connectorLogger;

		// Initializes the Cloud Connector System.
		systemManager = new ConnectorSystemManager(systemImpl, this);
		// Initializes the Cloud Connector Network.
		networkManager = new ConnectorNetworkManager(networkImpl);
		// Initializes the preferences manager.
		preferencesManager = new ConnectorPreferencesManager(connectorPreferences, this);
		// Initializes the Cloud Connector Handler.
		handler = new EDPHandler(this, rciExtension, fileSystemImpl, fwUpdateImpl);

		// Initialize the files root directory.
		if (fileSystemImpl != null)
			storageRootDir = fileSystemImpl.getStorageRootDir();
	}

	/**
	 * Returns the {@code ConnectorNetworkManager} instance for this
	 * {@code AbstractCloudConnector}.
	 *
	 * @return The Cloud Connector Network manager.
	 *
	 * @see com.android.com.digi.connector.core.network.ConnectorNetworkManager
	 */
	public ConnectorNetworkManager getNetworkManager() {
		return networkManager;
	}

	/**
	 * Returns the {@code ConnectorSystemManager} instance for this {@code AbstractCloudConnector}.
	 *
	 * @return The Cloud Connector System manager.
	 *
	 * @see com.android.com.digi.connector.core.system.ConnectorSystemManager
	 */
	public ConnectorSystemManager getSystemManager() {
		return systemManager;
	}

	/**
	 * Returns the {@code ListenerList} which contains all the registered {@code EventsListener}s.
	 *
	 * @return The list containing the registered events' listeners.
	 *
	 * @see com.android.com.digi.connector.core.events.EventsListener
	 * @see com.android.com.digi.connector.core.events.ListenerList
	 */
	public ListenerList getEventsListenersList() {
		// Created on first use so that registering, removing and notifying never find a null list,
		// even when no listener was ever registered.
		if (eventsListeners == null)
			eventsListeners = new ListenerList(0);

		return eventsListeners;
	}

	/**
	 * Returns the {@code ConnectorPreferencesManager} instance for this {@code AbstractCloudConnector}.
	 *
	 * @return The Cloud Connector preferences manager.
	 *
	 * @see com.android.com.digi.connector.core.preferences.ConnectorPreferencesManager
	 */
	public ConnectorPreferencesManager getPreferencesManager() {
		return preferencesManager;
	}

	/**
	 * Returns the {@code ConnectorLogger} instance for this {@code AbstractCloudConnector}.
	 *
	 * @return The Cloud Connector logger.
	 *
	 * @see com.android.com.digi.connector.core.log.ConnectorLogger
	 */
	public ConnectorLogger getLogger() {
		return connectorLogger;
	}

	/**
	 * Returns the device request listener for this {@code AbstractCloudConnector}.
	 *
	 * @return The device request listener that was previously registered.
	 *
	 * @see com.android.com.digi.connector.core.facilities.messaging.IDeviceRequestListener
	 */
	public IDeviceRequestListener getDeviceRequestListener() {
		return deviceRequestListener;
	}

	/**
	 * Starts the {@code AbstractCloudConnector} if it is neither running nor starting.
	 *
	 * @see #isConnected()
	 */
	public void start() {
		// Calling start while a connection is running or still being set up does nothing, so
		// repeated calls never start the handler twice.
		if (handler.isRunning() || handler.isStarting())
			return;
		handler.start();
	}

	/**
	 * Stop the {@code AbstractCloudConnector} service.
	 */
	public void stop() {
		// Only reaches the handler when it is running or starting; on an idle connector this does
		// nothing.
		if (handler.isRunning() || handler.isStarting())
			handler.stop();
	}

	/**
	 * Determine if the connector is connected to Device Cloud.
	 *
	 * @return {@code true} if the connector is connected, {@code false} otherwise.
	 */
	public boolean isConnected() {
		// Connected means the handler is running. A connector that is still starting reports false
		// here, and the send methods throw in that state.
		return handler.isRunning();
	}

	/**
	 * Indicates whether the connector is trying to establish a connection.
	 *
	 * @return {@code true} if the connector is trying to establish a connection, {@code false} otherwise.
	 */
	public boolean isStarting() {
		return handler.isStarting();
	}

	/**
	 * Returns the Device Cloud Device ID assigned to this {@code AbstractCloudConnector}.
	 *
	 * @return The Device ID.
	 */
	public String getDeviceID() {
		return preferencesManager.getDeviceID();
	}

	/**
	 * Returns the Device Cloud Device vendor ID assigned to this {@code AbstractCloudConnector}.
	 *
	 * @return The vendor ID.
	 */
	public byte[] getVendorID() {
		return preferencesManager.getVendorID();
	}

	/**
	 * Returns the Files root directory of this {@code AbstractCloudConnector}.
	 *
	 * @return The Files root directory.
	 */
	public String getStorageRootDir()
	{
		return storageRootDir;
	}

	public void sendDataToRemoteFile(InputStream inputStream, String destPath, String contentType) {
		uploadFile(inputStream, destPath, contentType, false);
	}

	public void appendDataToRemoteFile(InputStream inputStream, String destPath, String contentType) {
		uploadFile(inputStream, destPath, contentType, true);
	}

	public void sendDataToRemoteFile(String text, String destPath) {
		uploadTextFile(text, destPath, false);
	}

	public void appendDataToRemoteFile(String text, String destPath) {
		uploadTextFile(text, destPath, true);
	}

	/**
	 * Shared by the stream-based send and append methods. A null stream or no connection throws,
	 * but a disabled Data Service only logs and returns without throwing.
	 */
	private void uploadFile(InputStream inputStream, String destPath, String contentType, boolean append) {
		if (inputStream == null) {
			throw new IllegalArgumentException("Input stream cannot be null.");
		}
		if (!isConnected()) {
			throw new RuntimeException("Not connected to Device Cloud.");
		}
		if (handler.getMessagingFacility().getDataService() == null) {
			Logger.logSystemError(getLogger(), "Data Service is not enabled. Please check the Cloud Connector configuration.");
			return;
		}
		// A null path and a null content type are sent as empty strings instead of failing.
		if (destPath == null)
			destPath = "";
		if (contentType == null)
			contentType = "";

		// The whole stream is buffered in memory, 1 KB per read, before the single upload call.
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int readBytes = 0;
		try {
			while((readBytes = inputStream.read(buffer, 0, buffer.length)) != -1) {
				os.write(buffer, 0, readBytes);
			}
		} catch (IOException e) {
			Logger.logSystemError(getLogger(), "Error uploading file: " + e.getMessage());
			Logger.logException(getLogger(), e);
			// On a read error nothing is uploaded, and any bytes already read are discarded.
			return;
		} finally {
			// The stream is closed on both success and failure, so the caller hands over ownership
			// of it. A failed close is ignored because the data is already buffered or the upload
			// already abandoned.
			try {
				inputStream.close();
			} catch (IOException e) {
				// Nothing to be done if stream can't be closed
			}
		}
		// The upload starts only after the stream has been fully read and closed.
		handler.getMessagingFacility().getDataService().uploadFile(destPath, os.toByteArray(), contentType, append);
	}

	/**
	 * Text counterpart of uploadFile with the same order of checks; the content type is always
	 * text/plain.
	 */
	private void uploadTextFile(String text, String destPath, boolean append) {
		if (text == null) {
			throw new IllegalArgumentException("Text to write in a remote file cannot be null.");
		}
		if (!isConnected()) {
			throw new RuntimeException("Not connected to Device Cloud.");
		}
		if (handler.getMessagingFacility().getDataService() == null) {
			Logger.logSystemError(getLogger(), "Data Service is not enabled. Please check the Cloud Connector configuration.");
			return;
		}
		if (destPath == null)
			destPath = "";
		try {
			// Text is encoded as ISO-8859-1, one byte per character. String.getBytes replaces
			// characters outside that set instead of rejecting them, so "é" is sent as 0xE9 and
			// "€" as '?'.
			handler.getMessagingFacility().getDataService().uploadFile(destPath, text.getBytes("ISO-8859-1"), "text/plain", append);
		} catch (UnsupportedEncodingException e) {
			Logger.logException(getLogger(), e);
		}
	}

	/**
	 * Notifies all {@code EventsListener}s an event occurred and logs it as an event (if logger is set).
	 *
	 * @param event The event that happened.
	 *
	 * @see com.android.com.digi.connector.core.events.Event
	 * @see com.android.com.digi.connector.core.events.ConnectionEvent
	 * @see com.android.com.digi.connector.core.events.DataPointEvent
	 * @see com.android.com.digi.connector.core.events.DataPushEvent
	 * @see com.android.com.digi.connector.core.events.FileSystemEvent
	 * @see com.android.com.digi.connector.core.events.FirmwareEvent
	 * @see com.android.com.digi.connector.core.events.RCIEvent
	 */
	public void notifyEvent(Event event) {
		// Log the event.
		Logger.logEvent(getLogger(), event);

		// Notify to the registered event listeners.
		Object[] listenersArray = getEventsListenersList().getListeners();
		// With no listeners the event is only logged.
		if (listenersArray == null || listenersArray.length == 0)
			return;

		for (Object listener: listenersArray) {
			// Each entry is cast to EventsListener, so the list must only hold objects added
			// through registerEventsListener.
			notifyEvent(event, (EventsListener)listener);
		}
	}

	/**
	 * Notifies an {@code EventsListener} of an event.
	 *
	 * @param event The event that occurred.
	 * @param eventsListener The listener to notify about the event.
	 *
	 * @see com.android.com.digi.connector.core.events.Event
	 * @see com.android.com.digi.connector.core.events.ConnectionEvent
	 * @see com.android.com.digi.connector.core.events.DataPointEvent
	 * @see com.android.com.digi.connector.core.events.DataPushEvent
	 * @see com.android.com.digi.connector.core.events.FileSystemEvent
	 * @see com.android.com.digi.connector.core.events.FirmwareEvent
	 * @see com.android.com.digi.connector.core.events.RCIEvent
	 */
	private void notifyEvent(final Event event, final EventsListener eventsListener) {
		if (eventsListener == null)
			return;

		// Each listener gets a new thread for each event. The caller never waits on a listener,
		// but delivery order between listeners and between successive events is not guaranteed,
		// and an exception in a listener ends only its own thread.
		Thread t = new Thread() {
			public void run() {
				// The cast follows the event's type code, so an Event whose code does not match
				// its subclass throws ClassCastException inside that thread. Codes not listed here
				// are dropped silently.
				switch (event.getEventType()) {
				case Event.TYPE_FIRMWARE:
					eventsListener.notifyFirmwareEvent((FirmwareEvent)event);
					break;

				case Event.TYPE_CONNECTION:
					eventsListener.notifyConnectionEvent((ConnectionEvent)event);
					break;

				case Event.TYPE_DATA_POINT:
					eventsListener.notifyDataPointEvent((DataPointEvent)event);
					break;

				case Event.TYPE_DATA_PUSH:
					eventsListener.notifyDataPushEvent((DataPushEvent)event);
					break;

				case Event.TYPE_FILE_SYSTEM:
					eventsListener.notifyFileSystemEvent((FileSystemEvent)event);
					break;

				case Event.TYPE_RCI:
					eventsListener.notifyRCIEvent((RCIEvent)event);
					break;

				default:
					break;
				}
			}
		};
		t.start();
	}

	/**
	 * Returns the Restriction Level permitted when processing
	 * RCI messages.
	 *
	 * @return The restriction level for this {@code AbstractCloudConnector}.
	 */
	public RestrictionLevel getRestrictionLevel() {
		return restrictionLevel;
	}

	/**
	 * Set the Restriction Level permitted when processing RCI messages.
	 *
	 * @param restrictionLevel
	 */
	void setRestrictionLevel(RestrictionLevel restrictionLevel) {
		this.restrictionLevel = restrictionLevel;
	}

	/**
	 * Registers the listener that will receive any incoming
	 * device requests coming from the server.
	 *
	 * @param deviceRequestListener The listener to notify when receiving device requests from the server.
	 *
	 * @see com.android.com.digi.connector.core.facilities.messaging.IDeviceRequestListener
	 */
	public void registerDeviceRequestListener(IDeviceRequestListener deviceRequestListener) {
		// Only one device request listener is kept; registering another replaces the previous one,
		// and passing null clears it.
		this.deviceRequestListener = deviceRequestListener;
	}

	/**
	 * Subscribe an {@code EventsListener} to this {@code AbstractCloudConnector} to notify
	 * on events of different types.
	 *
	 * <p>Once registered, the {@code EventsListener} will be notified of any {@code Event}s that occurs</p>
	 *
	 * @param eventsListener The {@code EventsListener} where the events will be sent 
	 * to. Must implement EventsListener.
	 *
	 * @see com.android.com.digi.connector.core.events.Event
	 * @see com.android.com.digi.connector.core.events.ConnectionEvent
	 * @see com.android.com.digi.connector.core.events.DataPointEvent
	 * @see com.android.com.digi.connector.core.events.DataPushEvent
	 * @see com.android.com.digi.connector.core.events.FileSystemEvent
	 * @see com.android.com.digi.connector.core.events.FirmwareEvent
	 * @see com.android.com.digi.connector.core.events.RCIEvent
	 */
	public void registerEventsListener(EventsListener eventsListener) {
		getEventsListenersList().add(eventsListener);
	}

	/**
	 * Remove an {@code EventsListener} from this {@code AbstractCloudConnector}.
	 *
	 * @param eventsListener The {@code EventsListener} instance to de-register.
	 */
	public void deRegisterEventsListener(EventsListener eventsListener) {
		getEventsListenersList().remove(eventsListener);
	}

	/**
	 * Sends a data point to the Data Service server.
	 *
	 * <p><b>Note</b>: Data points can only be sent when there is a connection available.
	 * Use the available methods in this class to verify if there is one.</p>
	 *
	 * <p><b>Note</b>: All the Data Points script executions can be tracked
	 * by using the ({@code AbstractCloudConnector}) logger.
	 *
	 * @param dataPoint The {@code DataPoint} with the value to send to the Data Service server.
	 *
	 * @throws RuntimeException If there is no connection established to the server.
	 * @throws IllegalArgumentException If {@code DataPoint} is {@code null}.
	 *
	 * @see #isConnected()
	 * @see #isStarting()
	 * @see com.android.com.digi.connector.core.log.ConnectorLogger
	 */
	public void sendDataPoint(DataPoint dataPoint) {
		// A single point is wrapped in a one-element list so it goes through the same grouping,
		// CSV and limit checks. Rejecting null here gives a clear error, where the list method
		// would silently skip the entry.
		if (dataPoint == null)
			throw new IllegalArgumentException("Data point cannot be null");

		List<DataPoint> dataPoints = new ArrayList<DataPoint>();
		dataPoints.add(dataPoint);
		sendDataPoint(dataPoints);
	}

	/**
	 * Sends a binary data point to the Data Service server.
	 *
	 * <p><b>Note</b>: Data points can only be sent when there is a connection available.
	 * Use the available methods in this class to verify if there is one.</p>
	 *
	 * <p><b>Note</b>: All the Data Points script executions can be tracked
	 * by using the ({@code AbstractCloudConnector}) logger.
	 *
	 * @param binaryDataPoint The {@code BinaryDataPoint} with the value to send to the Data Service server.
	 *
	 * @throws RuntimeException If there is no connection established to the server.
	 * @throws IllegalArgumentException If {@code BinaryDataPoint} is {@code null} or its size is > 64KB.
	 *
	 * @see #isConnected()
	 * @see #isStarting()
	 * @see BinaryDataPoint
	 * @see com.android.com.digi.connector.core.log.ConnectorLogger
	 */
	public void sendBinaryDataPoint(BinaryDataPoint binaryDataPoint) {
		// Checks run in order: null, connection, then size. The limit is inclusive and counted in
		// bytes: 64 * 1024 = 65536 bytes passes, 65537 throws.
		if (binaryDataPoint == null)
			throw new IllegalArgumentException("Binary data point cannot be null");
		if (!isConnected())
			throw new RuntimeException("Not connected to Device Cloud.");

		byte[] value = binaryDataPoint.toBinaryFormat();
		if (value.length > (MAX_SIZE_OF_BINARY_DATA_POINTS_KB * 1024))
			throw new IllegalArgumentException("Size of binary data points must be <= " + MAX_SIZE_OF_BINARY_DATA_POINTS_KB +
					"KB.");
		// Sent as a whole file named after the stream with append off and an empty content type,
		// e.g. stream "temp" becomes "/DataPoint/temp.bin".
		uploadFile(new ByteArrayInputStream(value), "/DataPoint/" + binaryDataPoint.getDataStream().getName() + ".bin", "", false);
	}

	/**
	 *
	 * Send the given list of data points to the Device Cloud.
	 *
	 * <p><b>Note</b>: Data points can only be sent when there is a connection available.
	 * Use the available methods in this class to verify if there is one.</p>
	 *
	 * <p><b>Note</b>: All the Data Points script executions can be tracked
	 * by using the ({@code AbstractCloudConnector}) logger.
	 *
	 * @param dataPoints The {@code DataPoint} list with the values to send to the Data Service server.
	 *
	 * @throws RuntimeException If there is no connection established to the server.
	 * @throws IllegalArgumentException If list of {@code DataPoint} is {@code null} or empty, or its size is > 250.
	 *
	 *
	 * @see #isConnected()
	 * @see #isStarting()
	 * @see com.android.com.digi.connector.core.log.ConnectorLogger
	 */
	public void sendDataPoint(List<DataPoint> dataPoints) {
		// The 250 limit counts list entries, including null entries that are skipped later.
		if (dataPoints == null)
			throw new IllegalArgumentException("List of data points cannot be null.");
		if (dataPoints.isEmpty())
			throw new IllegalArgumentException("Number of data points must be > 0.");
		if (dataPoints.size() > MAX_NUMBER_OF_DATA_POINTS_PER_PACKAGE)
			throw new IllegalArgumentException("Number of data points must be <= " + MAX_NUMBER_OF_DATA_POINTS_PER_PACKAGE + ".");

		// Check there is a connection available.
		if (!isConnected())
			throw new RuntimeException("Not connected to Device Cloud.");

		// Points are grouped by stream name so each group gets its own complete first line (see
		// generateDataPointsCSVData). Input order is kept within a stream; the order of streams
		// follows HashMap iteration, not the input.
		HashMap<String, List<DataPoint>> streamsTable = new HashMap<String, List<DataPoint>>(0);
		for (DataPoint dataPoint: dataPoints) {
			// A list holding only nulls passes the checks above but builds an empty body, and then
			// nothing is uploaded.
			if (dataPoint == null)
				continue;

			DataStream stream = dataPoint.getDataStream();
			String streamID = "";
			if (stream != null)
				streamID = stream.getName();
			if (streamsTable.containsKey(streamID)){
				List<DataPoint> list = streamsTable.get(streamID);
				list.add(dataPoint);
			} else {
				List<DataPoint> list = new ArrayList<DataPoint>(0);
				list.add(dataPoint);
				streamsTable.put(streamID, list);
			}
		}

		StringBuilder sb = new StringBuilder();
		Collection<String> keys = streamsTable.keySet();
		for (String streamID: keys) {
			List<DataPoint> points = streamsTable.get(streamID);
			if (points == null)
				continue;
			sb.append(generateDataPointsCSVData(points));
		}

		// The debug log is written even when the body is empty.
		Logger.logSystemDebug(getLogger(), "[Data points] Sending data points:\n" + sb.toString());
		if (sb.length() > 0) {
			// Every stream in the call goes out in one text upload to "/DataPoint/.csv".
			uploadTextFile(sb.toString(), "/DataPoint/.csv", false);
		}
	}

	/**
	 * Generates the CSV data for the given array of data points.
	 *
	 * @param dataPoints The data points to generate the CSV content.
	 *
	 * @return A string representing the CSV content for the given array of data points.
	 */
	private String generateDataPointsCSVData(List<DataPoint> dataPoints) {
		// Only the first point of the list gets the complete form, so units and forward-to appear
		// once per stream. Every line, including the last, ends with "\n".
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < dataPoints.size(); i ++) {
			DataPoint dataPoint = dataPoints.get(i);
			if (dataPoint == null)
				continue;
			sb.append(dataPoint.toCSVFormat(i == 0));
			sb.append("\n");
		}
		return sb.toString();
	}

	/**
	 * Aborts the ongoing firmware update, if the firmware facility is available.
	 *
	 * @param reason The reason of the abort.
	 */
	public void abortFirmwareUpdate(int reason) {
		// Without a firmware facility the abort request is ignored.
		if (handler.getFirmwareFacility() != null)
			handler.getFirmwareFacility().abortFirmwareUpdate(reason);
	}

	/**
	 * Returns the firmware targets list.
	 *
	 * @return The firmware targets list.
	 *
	 * @see FirmwareTarget
	 */
	public List<FirmwareTarget> getFirmwareTargets() {
		if (handler.getFirmwareFacility() != null)
			return handler.getFirmwareFacility().getFirmwareTargets();
		// Returns an empty list instead of null when there is no firmware facility, so callers can
		// iterate without a check.
		return new ArrayList<FirmwareTarget>(0);
	}

	/**
	 * Returns the firmware version string.
	 *
	 * @return The firmware version string.
	 */
	public String getFirmwareVersion() {
		return handler.getFirmwareFacility().getTargetVersionString(FirmwareConstants.TARGET_0_VALUE);
	}

	/**
	 * Force new capabilities messages to update the connections
	 * supported data capabilities.
	 */
	public void updateDataCompressionStrategy() {
		handler.getMessagingFacility().sendCapabilitiesMessage();
		// The capabilities message is always sent; the compression capability message goes over
		// RCI only when RCI is enabled.
		if (preferencesManager.isRCIEnabled())
			handler.getRCIFacility().sendCompressionCapabilityMessage();
	}

	/** Get the number of bytes received. */
	public long getRXBytes() {
		// The counters read 0 when there is no handler, and the resets then do nothing.
		if (handler != null) {
			return handler.getRXBytes();
		}
		return 0;
	}

	/** Reset the number of bytes received. */
	public void resetRXBytes() {
		if (handler != null) {
			handler.resetRXBytes();
		}
	}

	/** Get the number of bytes transmitted. */
	public long getTXBytes() {
		if (handler != null) {
			return handler.getTXBytes();
		}
		return 0;
	}

	/** Reset the number of bytes transmitted. */
	public void resetTXBytes() {
		if (handler != null) {
			handler.resetTXBytes();
		}
	}
}
