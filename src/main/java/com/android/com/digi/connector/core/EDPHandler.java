package com.android.com.digi.connector.core;

import com.android.com.digi.connector.core.events.ConnectionEvent;
import com.android.com.digi.connector.core.events.DataPointEvent;
import com.android.com.digi.connector.core.events.DataPushEvent;
import com.android.com.digi.connector.core.events.EventsListener;
import com.android.com.digi.connector.core.events.FileSystemEvent;
import com.android.com.digi.connector.core.events.FirmwareEvent;
import com.android.com.digi.connector.core.events.RCIEvent;
import com.android.com.digi.connector.core.facilities.clientloopback.ClientLoopbackFacility;
import com.android.com.digi.connector.core.facilities.connectioncontrol.ConnectionControlFacility;
import com.android.com.digi.connector.core.facilities.connectioncontrol.ConnectionRedirectRequest;
import com.android.com.digi.connector.core.facilities.firmware.FirmwareFacility;
import com.android.com.digi.connector.core.facilities.firmware.IFirmwareUpdateImplementation;
import com.android.com.digi.connector.core.facilities.messaging.IFileSystemImplementation;
import com.android.com.digi.connector.core.facilities.messaging.MessagingFacility;
import com.android.com.digi.connector.core.facilities.rci.IRCIExtension;
import com.android.com.digi.connector.core.facilities.rci.RCIFacility;
import com.android.com.digi.connector.core.facilities.serverloopback.ServerLoopbackFacility;
import com.android.com.digi.connector.core.layers.CommunicationLayer;
import com.android.com.digi.connector.core.layers.ConnectionLayer;
import com.android.com.digi.connector.core.log.ConnectorLogger;
import com.android.com.digi.connector.core.log.Logger;
import com.android.com.digi.connector.core.network.ISocket;
import com.android.com.digi.connector.core.utils.StringUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Owns one EDP connection at a time: the socket, its reader and writer threads, the protocol
 * facilities, the write keep-alive timer and the delayed reconnect attempts.
 */
public class EDPHandler {

	//----------------------------------------------
	// Constants.
	//----------------------------------------------

	// Port numbers.
	public static final int SECURE_PORT = 3199;
	public static final int NORMAL_PORT = 3197;

	private static final String EDP_URL_PREFIX = "en://";

	//----------------------------------------------
	// Variables.
	//----------------------------------------------

	// The socket through which EDP messages will be transferred.
	private ISocket socket;

	// Class to read the messages.
	private SocketReader socketReader;

	// Class to write the messages.
	private SocketWriter socketWriter;

	// Attributes to determine if we are currently running.
	private volatile boolean running = false;
	/**
	 * starting is true from the start thread's setup until startFinished or stop. running is true
	 * only between startFinished and stop.
	 */
	private volatile boolean starting = false;
	private boolean capabilitiesMessageReceived = false;

	// The connection layer.
	private ConnectionLayer currentLayer;

	// Connection redirect request.
	private ConnectionRedirectRequest redirectRequest;

	// Keep alive timer.
	private WriteKeepAliveTimer keepAliveTimer;
	/**
	 * Guards every read and replacement of keepAliveTimer.
	 */
	private final Object timerLock = new Object();

	// Reconnect variables.
	private Timer reconnectTimer;
	private TimerTask reconnectTask;
	private ReconnectListener reconnectListener;

	// The connector.
	private AbstractCloudConnector connector;

	// Facilities.
	private RCIFacility rciFacility;
	private ConnectionControlFacility connectionControlFacility;
	private FirmwareFacility firmwareFacility;
	private MessagingFacility messagingFacility;
	private ClientLoopbackFacility clientLoopbackFacility;
	private ServerLoopbackFacility serverLoopbackFacility;

	//----------------------------------------------
	// Constructors.
	//----------------------------------------------

	/**
	 * Constructs an instance of {@code EDPHandler} with the provided on-demand
	 * RCI extension.
	 * 
	 * @param connector The {@code Connector} to relate the handler to.
	 * @param onDemandExtension An {@code RCIExtension} containing the on-demand RCI tree.
	 * @param fsImplementation the {@code FileSystemImplementation} object for the platform.
	 * @param fwImplementation the {@code FirmwareUpdateImplementation} object for the platform.
	 */
	public EDPHandler(AbstractCloudConnector connector, IRCIExtension onDemandExtension,
			IFileSystemImplementation fsImplementation, IFirmwareUpdateImplementation fwImplementation) {
		this.connector = connector;
		clientLoopbackFacility = new ClientLoopbackFacility(this);
		serverLoopbackFacility = new ServerLoopbackFacility(this);
		connectionControlFacility = new ConnectionControlFacility(this);
		// RCI is optional. If it is disabled or its construction throws, rciFacility stays null,
		// and the rest of the class checks for null before using it.
		try {
			// Check if RCI capability is enabled.
			if (connector.getPreferencesManager().isRCIEnabled())
				rciFacility = new RCIFacility(this, onDemandExtension, fsImplementation);	
		} catch (Exception e) {
			if (connector != null) {
				Logger.logException(connector.getLogger(), e);
				Logger.logSystemError(connector.getLogger(), "Error starting RCI facility: " + e.getMessage());
			}
		}
		// The other facilities are always created, so stop and processData use them without null
		// checks.
		firmwareFacility = new FirmwareFacility(this, fwImplementation);
		messagingFacility = new MessagingFacility(this, fsImplementation);
	}

	//----------------------------------------------
	// Methods.
	//----------------------------------------------

	/**
	 * Starts the connection to Device Cloud, configures the sockets and
	 * streams, and enables the communication through the sockets. Then, it
	 * starts the data exchange with Device Cloud.
	 */
	public void start() {
		// All connection work runs on a new thread, so start returns at once. The outcome is
		// reported only through connection events.
		final Thread thread = new Thread() {
			public void run() {

				// Stop the connection in case it is running.
				if (isRunning()) {
					// An existing connection is torn down first, so start also serves as a
					// restart.
					EDPHandler.this.stop();
				}

				// Prevent multiple threads from starting the connection
				// at the same time: the check and the set are one step under the lock.
				synchronized (EDPHandler.this) {
					if (EDPHandler.this.starting)
						return;

					// Set starting status.
					EDPHandler.this.capabilitiesMessageReceived = false;
					// The flag is set before any failure path below, because stop returns early unless
					// running or starting is set. Without it, those paths would skip cleanup and the
					// disconnected event.
					EDPHandler.this.starting = true;
				}
				EDPHandler.this.getConnector().notifyEvent(ConnectionEvent.newStartingConnectionEvent());
				
				// Check internet connectivity.
				if (!EDPHandler.this.getConnector().getNetworkManager().internetAvailable()) {
					EDPHandler.this.getConnector().notifyEvent(ConnectionEvent.newConnectionErrorEvent(ConnectionEvent.ERROR_INTERNET_NOT_AVAILABLE));
					EDPHandler.this.stop();
					return;
				}
				String serverAddress = null;
				try {
					// Determine Device Cloud address, ignoring prefix.
					serverAddress = determineConnectionURL();
					if (serverAddress != null && serverAddress.startsWith(EDP_URL_PREFIX))
						serverAddress = serverAddress.substring(EDP_URL_PREFIX.length());
					// Check if configuration URL is correctly set.
					if (serverAddress == null || serverAddress.length() == 0) {
						EDPHandler.this.getConnector().notifyEvent(ConnectionEvent.newConnectionErrorEvent(ConnectionEvent.ERROR_CANNOT_RESOLVE_HOST));
						EDPHandler.this.stop();
						return;
					}
					// Create the underlying socket.
					if (EDPHandler.this.getConnector().getPreferencesManager().isSecureConnectionEnabled()) {
						Logger.logSystemInfo(getLogger(), "Device Cloud server: " + serverAddress + " - Port: " + SECURE_PORT + "(SSL)");
						EDPHandler.this.socket = EDPHandler.this.getConnector().getNetworkManager().getSSLSocket(serverAddress, SECURE_PORT);
					} else {
						Logger.logSystemInfo(getLogger(), "Device Cloud server: " + serverAddress + " - Port: " + NORMAL_PORT + "(Standard)");
						EDPHandler.this.socket = EDPHandler.this.getConnector().getNetworkManager().getSocket(serverAddress, NORMAL_PORT);
					}
					// Check if socket was correctly created.
					if (EDPHandler.this.socket == null) {
						Logger.logSystemError(getLogger(), "Socket creation failed. Received null socket.");
						EDPHandler.this.stop();
						return;
					}					
					// Update the redirect request if a redirect address is being used.
					if (EDPHandler.this.redirectRequest != null && !usedSettingsURL(serverAddress)) {
						EDPHandler.this.redirectRequest.setRedirected(true);
						EDPHandler.this.redirectRequest.setRedirectedURL(serverAddress);
						EDPHandler.this.redirectRequest.setredirectMessage("Redirection suceed");
					}

					try {
						// Start the socket reader and writer.
						EDPHandler.this.socketReader = new SocketReader(EDPHandler.this);
						EDPHandler.this.socketWriter = new SocketWriter(EDPHandler.this);
					} catch (Exception e) {
						if (EDPHandler.this.redirectRequest != null && !usedSettingsURL(serverAddress)) {
							EDPHandler.this.stop();
							// When every redirect address has already been tried, the request is
							// marked as failed. start is called again either way, and
							// determineConnectionURL then picks the next unused address or falls
							// back to the settings URL.
							if (EDPHandler.this.redirectRequest.getNumberOfUrls() == 0 ||
									(EDPHandler.this.redirectRequest.getNumberOfUrls() == 1 && EDPHandler.this.redirectRequest.isAddress1Used()) ||
									(EDPHandler.this.redirectRequest.getNumberOfUrls() == 2 && EDPHandler.this.redirectRequest.isAddress1Used() && EDPHandler.this.redirectRequest.isAddress2Used())) {
								EDPHandler.this.redirectRequest.setRedirected(false);
								EDPHandler.this.redirectRequest.setErrorRedirecting(true);
								EDPHandler.this.redirectRequest.setredirectMessage("Error redirecting to " + serverAddress + ": " + e.getMessage());
							}
							EDPHandler.this.start();
							return;
						} else
							throw e;
					}

					Logger.logSystemDebug(getLogger(), "EDP socket created.");

					// Start threads.
					EDPHandler.this.socketWriter.start();
					EDPHandler.this.socketReader.start();

					Logger.logSystemDebug(getLogger(), "Socket threads started.");
					// Set the current working layer.
					setCurrentLayer(new CommunicationLayer(EDPHandler.this));
					EDPHandler.this.getCurrentLayer().sessionInitalization();


				} catch (Exception e) {
					Logger.logException(getLogger(), e);
					EDPHandler.this.getConnector().notifyEvent(ConnectionEvent.newConnectionErrorEvent(ConnectionEvent.ERROR_UNABLE_TO_CONNECT));
					EDPHandler.this.stop();
					// Once the settings URL has failed too, there is no address left to try.
					if (EDPHandler.this.redirectRequest != null && !usedSettingsURL(serverAddress)) {
						EDPHandler.this.redirectRequest.setErrorRedirecting(true);
						EDPHandler.this.redirectRequest.setredirectMessage("Error redirecting to " + serverAddress + ": " + e.getMessage());
						EDPHandler.this.start();
					}
				}
			}
		};					
		thread.start();
	}

	/**
	 * Stops the Device Cloud connection, and closes
	 * sockets, streams, and all used threads.
	 */
	public void stop() {

		// Only close connections if the connector is running or starting.
		if (!isStarting() && !isRunning())
			return;

		try {

			// Set flags to false.
			this.running = false;
			// The flags are cleared before the teardown, so a repeated or nested stop returns at
			// the guard above.
			this.starting = false;

			// Stop threads.
			if (socketReader != null) {
				socketReader.stopThread();
				socketReader = null;
			}
			if (socketWriter != null) {
				socketWriter.stopThread();
				socketWriter = null;
			}
			// Close current socket.
			if (socket != null)
				socket.close();

		} catch (Exception e) {
			Logger.logException(getLogger(), e);
		} finally {
			// This part runs even when closing the threads or the socket throws, so the timers and
			// facilities are always released and the disconnected event is always sent.
			stopReconnectTasks();
			// Stop the write keep alive timer.
			synchronized (timerLock) {
				if (keepAliveTimer != null) {
					keepAliveTimer.stopTimer();
					keepAliveTimer = null;
				}
			}
			// Shutdown the facilities.
			messagingFacility.stopFacility();
			if (rciFacility != null)
				rciFacility.stopFacility();
			firmwareFacility.stopFacility();
			messagingFacility.stopFacility();
			clientLoopbackFacility.stopFacility();
			serverLoopbackFacility.stopFacility();
			// Notify the disconnected state.
			getConnector().notifyEvent(ConnectionEvent.newDisconnectedEvent());
		}

	}

	/**
	 * Returns whether the connection is up and running.
	 * 
	 * @return {@code true} if the connection is up and running, {@code false} otherwise.
	 */
	public boolean isRunning() {
		return running;
	}

	/**
	 * Returns whether the connection is being started.
	 * 
	 * @return {@code true} if the connection is being started, {@code false} otherwise.
	 */
	public boolean isStarting() {
		return starting;
	}

	/**
	 * Notifies that the Device Cloud connection has been started successfully.
	 */
	public void startFinished() {
		// Clearing the redirect request makes the next start use the settings URL again.
		this.running = true;
		this.starting = false;
		// Clean redirection request.
		setRedirectRequest(null);
	}

	/**
	 * Returns the input stream of the current EDP socket.
	 * 
	 * @return The input stream of the current EDP socket.
	 * 
	 * @throws Exception if there is a socket error or the socket is closed.
	 */
	protected InputStream getInputStream() throws Exception {
		try {
			// Before the first start the socket is null. The resulting exception is logged and
			// rethrown like any other socket error.
			return socket.getInputStream();
		} catch (Exception e) {
			Logger.logSystemError(getLogger(), "Error when creating the input stream, the socket is closed, the socket is not connected, or the socket input has been shutdown: " + e.getMessage());
			Logger.logException(getLogger(), e);
			throw e;
		}
	}

	/**
	 * Returns the output stream of the current EDP socket.
	 * 
	 * @return The output stream of the current EDP socket.
	 * 
	 * @throws Exception if there is a socket error or the socket is closed.
	 */
	protected OutputStream getOutputStream() throws Exception {
		try {
			return socket.getOutputStream();
		} catch (Exception e) {
			Logger.logSystemError(getLogger(), "Error when creating the output stream, the socket is closed, the socket is not connected, or the socket input has been shutdown: " + e.getMessage());
			Logger.logException(getLogger(), e);
			throw e;
		}
	}

	/**
	 * Processes the EDP message received in the SocketReader. The data is
	 * sent to the correspondent facility.
	 * 
	 * @param message The EDP message to process.
	 */
	protected void processData(final EDPMessage message) {

		// Keep-alives are dropped. Facility payloads are handled synchronously on the caller's
		// thread. Every other message is given to the current layer on a new thread.
		switch (message.getType()) {
		case EDPMessage.TYPE_KEEP_ALIVE:
			// Ignore keep alive from server.
			Logger.logSystemDebug(getLogger(), "Keep alive message received.");
			break;
		case EDPMessage.TYPE_PAYLOAD:
			// Forward the message to the corresponding layer.
			switch (message.getPayloadType()) {
			case EDPMessage.TYPE_FACILITY_PAYLOAD:
				// Process message according to its facility type.
				switch (message.getFacilityType()) {
				case EDPMessage.TYPE_FIRMWARE_ACCESS_FACILITY:
					// The firmware and RCI facilities are checked for null. The others are always
					// created in the constructor.
					if (firmwareFacility != null)
						firmwareFacility.handleMessage(message.getMessage());
					break;
				case EDPMessage.TYPE_RCI_FACILITY:
					if (rciFacility != null)
						rciFacility.handleMessage(message.getMessage());
					break;
				case EDPMessage.TYPE_MESSAGING_FACILITY:
					messagingFacility.handleMessage(message.getMessage());
					break;
				case EDPMessage.TYPE_CLIENT_LOOPBACK_FACILITY:
					clientLoopbackFacility.handleMessage(message.getMessage());
					break;
				case EDPMessage.TYPE_SERVER_LOOPBACK_FACILITY:
					serverLoopbackFacility.handleMessage(message.getMessage());
					break;
				case EDPMessage.TYPE_CONNECTION_CONTROL_FACILITY:
					connectionControlFacility.handleMessage(message.getMessage());
					break;
				default:
					Logger.logSystemError(getLogger(), "Received unknown facility message: " + message.getFacilityType());
					break;
				}
				break;
			// Version responses and payloads with no recognized payload type (-1) reach the layer
			// here.
			default: {
				Thread processThread = new Thread() {
					public void run() {
						getCurrentLayer().handleMessage(message);
					}
				};
				processThread.start();
				break;
			}
			}
			break;
		default: {
			Thread processThread = new Thread() {
				public void run() {
					getCurrentLayer().handleMessage(message);
				}
			};
			processThread.start();
			break;
		}
		}
	}

	/**
	 * Returns the current working layer.
	 * 
	 * @return The current working layer.
	 */
	public ConnectionLayer getCurrentLayer() {
		return currentLayer;
	}

	/**
	 * Sets the current working layer.
	 * 
	 * @param layer The layer to set.
	 */
	public void setCurrentLayer(ConnectionLayer layer) {
		this.currentLayer = layer;
	}

	/**
	 * Sends a message to the SocketWriter so it can send the data through the
	 * socket.
	 * 
	 * @param message Array of bytes with the serialized message to be sent.
	 */
	public void writeMessage(byte[] message) {
		// With no writer, because the connection was never started or has been stopped, the
		// message is dropped silently.
		if (socketWriter != null)
			socketWriter.write(message);
	}

	/**
	 * Attempts to reestablish the Device Cloud connection.
	 */
	public void reconnect() {
		// Return if reconnect is not enabled.
		if (!getConnector().getPreferencesManager().isReconnectEnabled())
			return;
		// Return if the connection is already running or starting.
		if (isStarting() || isRunning())
			return;
		// Return if there is already a reconnect task scheduled.
		if (reconnectTask != null && reconnectTask.scheduledExecutionTime() > new Date().getTime())
			return;

		// Get reconnection time from properties in milliseconds.		
		long timeout = calculateReconnectTime();
		// The timeout is in milliseconds. For example, a reconnect time of 30 gives a wait of
		// 30000 to 35000 ms.
		Logger.logSystemInfo(getLogger(), "Attempting to reconnect in " + timeout / 1000.0 + " seconds.");

		// Initialize the reconnect timer if has not been initialized yet.
		if (reconnectTimer == null)
			reconnectTimer = new Timer("Reconnect Timer");
		// Declare the connector reconnection task.
		declareReconnectTask();
		// Schedule the task.
		reconnectTimer.schedule(reconnectTask, timeout);
		// Register listener to stop the task when the connector is connected.
		if (reconnectListener == null)
			reconnectListener = new ReconnectListener();
		// The listener is created once and registered again on every scheduled attempt. It removes
		// itself in notifyConnectionEvent.
		getConnector().registerEventsListener(reconnectListener);
	}

	/**
	 * Calculates the time in milliseconds to wait until next reconnection attempt.
	 * 
	 * @return The time in milliseconds to wait until next reconnection attempt.
	 */
	private long calculateReconnectTime() {
		// Get reconnection time from properties in milliseconds.		
		int timeout = getConnector().getPreferencesManager().getReconnectTime();
		// Calculate a random number of milliseconds between 0 seconds and 5 seconds.
		Random r = new Random(System.currentTimeMillis());
		// nextInt(5001) returns 0 to 5000 inclusive. This spreads out attempts from many devices
		// that share the same reconnect time.
		int plusTime = r.nextInt(5001);
		// Apply a random number of milliseconds.
		return (timeout * 1000 + plusTime);
	}

	/**
	 * Declares the reconnection task.
	 */
	private void declareReconnectTask() {
		// The conditions are checked again when the task fires, because preferences or connection
		// state may have changed during the delay.
		reconnectTask = new TimerTask() {
			public void run() {
				// Check again if reconnect is still enabled and the connection is not running or starting.
				if (getConnector().getPreferencesManager().isReconnectEnabled() && !isStarting() && !isRunning())
					start();
			}
		};
	}

	/**
	 * Stops all reconnection tasks.
	 */
	private void stopReconnectTasks() {
		// A cancelled Timer cannot schedule new tasks, so it is dropped here and reconnect creates
		// a fresh one.
		if (reconnectTask != null) {
			reconnectTask.cancel();
			reconnectTask = null;
		}
		if (reconnectTimer != null) {
			reconnectTimer.cancel();
			reconnectTimer.purge();
			reconnectTimer = null;
		}
	}

	/**
	 * Starts the write keep alive timer.
	 * 
	 * If there is one already started, it will be restarted.
	 */
	public void startWriteKeepAliveTimer() {
		// Holding the lock ensures at most one keep-alive timer exists. A second call restarts it
		// instead of creating another.
		synchronized (timerLock) {
			if (keepAliveTimer != null)
				keepAliveTimer.restartTimer();
			else {
				keepAliveTimer = new WriteKeepAliveTimer(this);
				keepAliveTimer.startTimer();
			}
		}
	}

	/**
	 * Restarts the write keep alive timer.
	 */
	public void restartWriteKeepAliveTimer() {
		// This calls startWriteKeepAliveTimer while already holding timerLock. Java monitors are
		// reentrant, so the nested synchronized block does not block.
		synchronized(timerLock) { 
			if (keepAliveTimer != null) 
				keepAliveTimer.restartTimer(); 
			else 
				startWriteKeepAliveTimer();
		}
	}

	/**
	 * Returns the {@code FirmwareFacility} associated to this EDP handler.
	 * 
	 * @return The {@code FirmwareFacility} associated to this EDP handler.
	 * 
	 * @see com.android.com.digi.connector.core.facilities.firmware.FirmwareFacility
	 */
	public FirmwareFacility getFirmwareFacility() {
		return this.firmwareFacility;
	}

	/**
	 * Returns the {@code RCIFacility} associated to this EDP handler.
	 * 
	 * @return The {@code RCIFacility} associated to this EDP handler.
	 * 
	 * @see com.android.com.digi.connector.core.facilities.rci.RCIFacility
	 */
	public RCIFacility getRCIFacility() {
		return this.rciFacility;
	}

	/**
	 * Returns the {@code MessagingFacility} associated to this EDP handler.
	 * 
	 * @return The {@code MessagingFacility} associated to this EDP handler.
	 * 
	 * @see com.android.com.digi.connector.core.facilities.messaging.MessagingFacility
	 */
	public MessagingFacility getMessagingFacility() {
		return this.messagingFacility;
	}

	/**
	 * Returns the {@code ConnectionControlFacility} associated to this EDP handler.
	 * 
	 * @return The {@code ConnectionControlFacility} associated to this EDP handler.
	 * 
	 * @see com.android.com.digi.connector.core.facilities.connectioncontrol.ConnectionControlFacility
	 */
	public ConnectionControlFacility getConnectionControlFacility() {
		return this.connectionControlFacility;
	}

	/**
	 * Returns the {@code ClientLoopbackFacility} associated to this EDP handler.
	 * 
	 * @return The {@code ClientLoopbackFacility} associated to this EDP handler.
	 * 
	 * @see com.android.com.digi.connector.core.facilities.clientloopback.ClientLoopbackFacility
	 */
	public ClientLoopbackFacility getClientLoopbackFacility() {
		return this.clientLoopbackFacility;
	}

	/**
	 * Returns the {@code ServerLoopbackFacility} associated to this EDP handler.
	 * 
	 * @return The {@code ServerLoopbackFacility} associated to this EDP handler.
	 * 
	 * @see com.android.com.digi.connector.core.facilities.serverloopback.ServerLoopbackFacility
	 */
	public ServerLoopbackFacility getServerLoopbackFacility() {
		return this.serverLoopbackFacility;
	}

	/**
	 * Returns the associated connector.
	 * @return The associated connector.
	 */
	public AbstractCloudConnector getConnector() {
		return connector;
	}

	/**
	 * Sets the restriction level of the Connector. 
	 * 
	 * @param restriction The restriction level to set.
	 */
	public void setConnectorRestrictionLevel(RestrictionLevel restriction) {
		getConnector().setRestrictionLevel(restriction);
	}

	/**
	 * Returns the redirection request.
	 * 
	 * @return The redirection request.
	 * 
	 * @see ConnectionRedirectRequest
	 */
	public ConnectionRedirectRequest getRedirectRequest() {
		return redirectRequest;
	}

	/**
	 * Sets the redirection request.
	 * 
	 * @param redirectRequest The redirection request to set.
	 */
	public void setRedirectRequest(ConnectionRedirectRequest redirectRequest) {
		this.redirectRequest = redirectRequest;
	}

	/**
	 * Returns the Device Cloud address to which connection will be established.
	 * 
	 * <p>For normal operation, the returned value will be the settings URL when attempting a connection.</p>
	 * 
	 * <p>If there was a redirect request, the first redirect address not used yet is returned and
	 * marked as used. Once all of them have been used, the settings URL is returned.</p>
	 * 
	 * @return The Device Cloud address to attempt a connection.
	 */
	private String determineConnectionURL() {
		// Only the settings URL is validated here. Redirect addresses, and the fallback to the
		// settings URL, are returned as they are, and start then rejects a null or empty result.
		if (redirectRequest == null) {
			String returnValue = getConnector().getPreferencesManager().getURLString();
			if (checkURL(returnValue)) {
				return returnValue;
			} else {
				return null;
			}
		} else {
			// There was a redirection request.
			if (redirectRequest.getAddress1() != null && !redirectRequest.isAddress1Used()) {
				Logger.logSystemInfo(getLogger(), "Using redirect address 1: " + redirectRequest.getAddress1());
				// Marking an address as used when it is returned means each redirect address is
				// tried at most once per request.
				redirectRequest.setAddress1Used(true);
				return redirectRequest.getAddress1();
			} else if (redirectRequest.getAddress2() != null && !redirectRequest.isAddress2Used()) {
				Logger.logSystemInfo(getLogger(), "Using redirect address 2: " + redirectRequest.getAddress2());
				redirectRequest.setAddress2Used(true);
				return redirectRequest.getAddress2();
			} else {
				Logger.logSystemInfo(getLogger(), "All redirect addresses used, returning to settings url: " + getConnector().getPreferencesManager().getURLString());
				return getConnector().getPreferencesManager().getURLString();
			}
		}
	}

	/**
	 * Returns true if the redirected URL to check is the same as the one coming from user settings.
	 * 
	 * @param urlToCheck The URL to check.
	 * 
	 * @return {@code true} if the URL to check is the same as the one from user settings, {@code false} otherwise.
	 */
	private boolean usedSettingsURL(String urlToCheck) {
		return StringUtils.equalsIgnoreCase(urlToCheck, getConnector().getPreferencesManager().getURLString());
	}

	/**
	 * Returns the receive bytes through this EDP connection.
	 * 
	 * @return The receive bytes through this EDP connection.
	 */
	public long getRXBytes() {
		// Byte counts are reported as 0 when no connection is set up. stop discards the reader and
		// writer, so the counts start from 0 on each new connection.
		return socketReader != null ? socketReader.getRXBytes() : 0;
	}

	/**
	 * Resets the receive bytes through this EDP connection.
	 */
	public void resetRXBytes() {
		if (socketReader != null)
			socketReader.resetRXBytes();
	}

	/**
	 * Returns the transmitted bytes through this EDP connection.
	 * 
	 * @return The transmitted bytes through this EDP connection.
	 */
	public long getTXBytes() {
		return socketWriter != null ? socketWriter.getTXBytes() : 0;
	}

	/**
	 * Resets the transmitted bytes through this EDP connection.
	 */
	public void resetTXBytes() {
		if (socketWriter != null)
			socketWriter.resetTXBytes();
	}

	/**
	 * Returns whether the capabilities message was already received.
	 * 
	 * @return {@code true} if the capabilities message was already received, {@code false} otherwise.
	 */
	public boolean capabilitiesMessageReceived() {
		return capabilitiesMessageReceived;
	}

	/**
	 * Sets whether the capabilities message was received.
	 * 
	 * @param value {@code true} if the capabilities message was received, {@code false} otherwise.
	 */
	public void setCapabilitiesMessageReceived(boolean value) {
		this.capabilitiesMessageReceived = value;
	}

	/**
	 * Returns the connector loger.
	 * 
	 * @return The connector loger.
	 */
	protected ConnectorLogger getLogger() {
		// May return null when there is no connector. The Logger calls in this class then receive
		// a null logger.
		return getConnector() == null ? null : getConnector().getLogger();
	}

	/**
	 * Returns whether the provided URL is valid. 
	 * 
	 * @param URL The URL value to check.
	 * 
	 * @return {@code true} if the URL is valid, {@code false} otherwise.
	 */
	private boolean checkURL(String URL) {
		if (URL == null) {			
			Logger.logSystemError(getLogger(), "Invalid Device Cloud URL: it cannot be null.");
			return false;
		}
		if (URL.length() == 0) {			
			Logger.logSystemError(getLogger(), "Invalid Device Cloud URL: it cannot be an empty string.");
			return false;
		}
		return true;
	}

	//----------------------------------------------
	// Inner classes.
	//----------------------------------------------

	private class ReconnectListener implements EventsListener {

		/**
		 * Both handled event kinds unregister the listener. The second kind also schedules a
		 * further attempt through reconnect.
		 */
		public void notifyConnectionEvent(ConnectionEvent event) {
			switch (event.getConnectionEventType()) {
			case ConnectionEvent.CONNECTION_CONNECTED:
				// Unregister if we are connected.
				getConnector().deRegisterEventsListener(this);
				break;
			case ConnectionEvent.CONNECTION_DISCONNECTED:
				// Unregister as we will reregister monitor task.
				getConnector().deRegisterEventsListener(this);
				reconnect();
				break;
			default:
				break;
			}
		}

		public void notifyDataPushEvent(DataPushEvent event) {
			// Do nothing.
		}

		public void notifyDataPointEvent(DataPointEvent event) {
			// Do nothing.
		}

		public void notifyFileSystemEvent(FileSystemEvent event) {
			// Do nothing.
		}

		public void notifyRCIEvent(RCIEvent event) {
			// Do nothing.
		}

		public void notifyFirmwareEvent(FirmwareEvent event) {
			// Do nothing.
		}
	}

}
