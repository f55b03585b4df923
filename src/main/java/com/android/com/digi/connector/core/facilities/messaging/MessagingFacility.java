/*
 * Runs the messaging facility's transfer protocol: each incoming packet is sent by its first-byte
 * opcode to a handler for capabilities, start, data, ACK or error, and outgoing requests and
 * replies are cut into a start packet plus data packets by a TransactionSender. Open senders and
 * receivers are kept in a MessagingServiceRegistry keyed by transaction ID and request/reply
 * direction, and each one registered here is also handed to a TransactionTimer that calls back
 * handleTransactionTimeout. The server's capabilities packet must arrive before any transfer;
 * until it does, start, data, ACK and error packets and outgoing sends stop the handler and
 * reconnect. Request IDs are allocated here, while a reply reuses the ID of the request it
 * answers.
 */
package com.android.com.digi.connector.core.facilities.messaging;

import com.android.com.digi.connector.core.EDPHandler;
import com.android.com.digi.connector.core.EDPMessage;
import com.android.com.digi.connector.core.compression.CompressionAlgorithm;
import com.android.com.digi.connector.core.facilities.Facility;
import com.android.com.digi.connector.core.facilities.MessageImpl;
import com.android.com.digi.connector.core.log.ConnectorLogger;
import com.android.com.digi.connector.core.log.Logger;

import java.io.IOException;
import java.io.InputStream;

public class MessagingFacility extends Facility implements TransactionTimeoutHandler {
	
	/**
	 * Counter value at which request transaction ID allocation wraps back to 0.
	 */
	public final static int MAX_UNSIGNED_SHORT = 0xFFFF;

	/**
	 * Null until the server's capabilities packet is parsed, and set back to null by stopFacility;
	 * every transfer path checks it first, and sendTransaction takes the server window size and
	 * compression choice from it.
	 */
	private MessagingFacilityMessageFactory.CapabilitiesMessage serverCapabilitiesMessage;
	
	private MessagingServiceRegistry messagingServiceRegistry;
	private TransactionTimer transactionTimer;
	private IFileSystemImplementation fileSystemImpl;
	/**
	 * Next candidate request transaction ID; only getNextRequestTransactionId advances it, and
	 * stopFacility resets it to 0.
	 */
	private int nextRequestTransactionId = 0;
	
	/**
	 * Echo is always created, but the file system and data services stay null when their condition
	 * in registerMessagingServices fails, so their getters can return null.
	 */
	private EchoService echoService;
	private DataService dataService;
	private FileSystemService fileSystemService;
	
	/**
	 * Creates a {@code MessagingFacility} with the given parameters.
	 * 
	 * @param handler The {@code EDPHandler} which created this messaging facility.
	 * @param fileSystemImpl File system service implementation.
	 */
	public MessagingFacility(EDPHandler handler, IFileSystemImplementation fileSystemImpl) {
		super(handler, EDPMessage.TYPE_MESSAGING_FACILITY);
		this.fileSystemImpl = fileSystemImpl;
		// The timer gets this facility as its TransactionTimeoutHandler, so any transaction that
		// expires comes back to handleTransactionTimeout.
		this.transactionTimer = new TransactionTimer(this);
		
		// Services must be registered before any capabilities packet is built, because that packet
		// lists the registry's listening services.
		registerMessagingServices();		
	}

	/**
	 *  This registers the messaging services.
	 */
	private void registerMessagingServices() {
		messagingServiceRegistry = new MessagingServiceRegistry();
		
		// Echo Service
		echoService = new EchoService(this);
		// The two flags mark the service as listening for requests and for replies; echo listens
		// for both.
		registerService(MessagingFacilityService.ECHO_SERVICE_ID, echoService, true, true); 
		
		// FileSystem Service
		if (fileSystemImpl != null) {
			fileSystemService = new FileSystemService(this, fileSystemImpl);
			// Registered only when a file system implementation was supplied, and it listens for
			// requests but not replies.
			registerService(MessagingFacilityService.FILE_SYSTEM_SERVICE_ID, fileSystemService, true, false);
		}
		
		// Data Point Service
		if (handler.getConnector().getPreferencesManager().isDataServiceEnabled()) {
			dataService = new DataService(this);
			registerService(MessagingFacilityService.DATA_SERVICE_ID, dataService, true, true);
		}
	}
	
	/**
	 *  This sends the device's Capabilities Message to the server
	 */
	public void sendCapabilitiesMessage() {		
		write(getMessagingCapabilities());
	}
	
	/**
	 * Returns the echo service implementation.
	 * 
	 * @return The echo service.
	 * 
	 * @see EchoService
	 */
	public EchoService getEchoService() {
		return echoService;
	}
	
	/**
	 * Returns the data service implementation.
	 * 
	 * @return The data service.
	 * 
	 * @see DataService
	 */
	public DataService getDataService() {
		return dataService;
	}
	
	/**
	 * Returns the file system service implementation.
	 * 
	 * @return The file system service.
	 * 
	 * @see FileSystemService
	 */
	public FileSystemService getFileSystemService() {
		return fileSystemService;
	}
	
	/**
	 *  This processes messaging facility packets received from the server
	 */
	@Override
	protected void processMessageData(byte[] message) {
		// An empty packet has no opcode and is dropped without sending any reply.
		if (message.length < 1) return;
		
		// The first byte holds the opcode
		MessagingFacilityOpcode messageOpcode = MessagingFacilityOpcode.getByOpcode((short) message[0]);
		// Unknown opcodes are ignored silently, and no error packet is sent back.
		if (messageOpcode == null) return;
		
		switch(messageOpcode.getOpcode()) {
		case MessagingFacilityOpcode.OPCODE_CAPABILITIES_ID:
			handleCapabilities(message);
			break;
		case MessagingFacilityOpcode.OPCODE_START_ID:
			handleStartBlock(message);
			break;
		case MessagingFacilityOpcode.OPCODE_DATA_ID:
			handleDataBlock(message);
			break;
		case MessagingFacilityOpcode.OPCODE_ACK_ID:
			handleAck(message);
			break;
		case MessagingFacilityOpcode.OPCODE_ERROR_ID:
			handleError(message);
			break;
		default:
			break;
		}
	}

	/**
	 *  This stops the Messaging system and resets all indicators to default values
	 */
	@Override
	public void stopFacility() {
		transactionTimer.stop();
		// After a restart, request IDs start again from 0, and the server sends its capabilities again.
		nextRequestTransactionId = 0;
		serverCapabilitiesMessage = null;
	}

	private void registerService(int serviceId, MessagingServiceCallback callback, boolean isListenRequest, boolean isListenReply) {
		// This adds a service to the listening service list according to serviceId in the messaging facility
		messagingServiceRegistry.addService(serviceId, callback, isListenRequest, isListenReply);
	}

	/**
	 * The advertised services and compression flag come from the registry and preferences at the
	 * moment of sending.
	 */
	private byte[] getMessagingCapabilities() {
		return MessagingFacilityMessageFactory.getDeviceCapabilitiesMessage(true, messagingServiceRegistry.getListeningServices(), 
																			handler.getConnector().getPreferencesManager().isCompressionEnabled()); 
	}

	/**
	 * Returns true after sending a protocol-sequence error for the given transaction when no
	 * server capabilities have arrived; each caller then stops and reconnects the handler. A false
	 * result means the transfer may go on.
	 */
	private boolean checkForMissingCapabilities(boolean isRequest, boolean isSender, int transactionId) {
		if (serverCapabilitiesMessage == null) {
			write(MessagingFacilityMessageFactory.getErrorMessage(isRequest, isSender, transactionId, MessagingFacilityError.MSG_ERR_PROTOCOL_SEQUENCE.getValue()));
			return true;
		}
		return false;
	}

	@Override
	public void handleTransactionTimeout(Transaction transaction) {
		TransactionSender transactionSender = null;
		TransactionReceiver transactionReceiver = null;
		boolean fromSender = false;
		
		// Removal and the timeout error packet run under the facility's monitor, which sendRequest
		// also holds, so they do not interleave with request ID allocation and sending.
		synchronized (this) {
			int tranId = transaction.getTransactionId();
			boolean isRequest = transaction.isRequest();
			if (transaction instanceof TransactionSender) {
				transactionSender = (TransactionSender)messagingServiceRegistry.removeTransactionSender(tranId, isRequest);
				fromSender = true;
			} else if (transaction instanceof TransactionReceiver) {
				transactionReceiver = (TransactionReceiver)messagingServiceRegistry.removeTransactionReceiver(tranId, isRequest);
				fromSender = false;
			}
			
			// The error packet goes out only if the registry still held the transaction, so one
			// already removed by completion or an incoming error is not reported twice.
			Transaction trans = transactionSender != null ? transactionSender : transactionReceiver;
			if (trans != null) {
				write(MessagingFacilityMessageFactory.getErrorMessage(isRequest, fromSender, tranId, MessagingFacilityError.MSG_ERR_TIMEOUT.getValue()));
			}
		}
		
		// The service is notified outside the lock; the first argument is false when this side was
		// sending and true when it was receiving.
		if (transactionSender != null)
			transaction.notifyServiceOfError(false, MessagingFacilityError.MSG_ERR_TIMEOUT, 
											 MessagingFacilityError.MSG_ERR_TIMEOUT.getValue(), 
											 "transaction " + transaction.getTransactionId() + " timed out");
		else if (transactionReceiver != null)
			transaction.notifyServiceOfError(true, MessagingFacilityError.MSG_ERR_TIMEOUT, 
											 MessagingFacilityError.MSG_ERR_TIMEOUT.getValue(), 
											 "transaction " + transaction.getTransactionId() + " timed out");
	}

	/**
	 *  Sends a new request with the given data from the specified messaging service in serviceId
	 */
	public synchronized int sendRequest(int serviceId, InputStream is, long isSize) {
		// The ID is taken and the sender registered in sendTransaction while this lock is held, so
		// two concurrent requests cannot be given the same free ID.
		int transactionId = getNextRequestTransactionId();
		// False is the same flag handleStartBlock passes for incoming replies.
		MessagingServiceCallback service = messagingServiceRegistry.getService(serviceId, false);
		sendTransaction(service, serviceId, transactionId, true, is, isSize);		
		return transactionId;
	}

	/**
	 *  This sends a new reply with the given data for a specified transactionId from the specified service in serviceId 
	 */
	public void sendReply(int serviceId, int transactionId, InputStream is, long isSize) {
		// True is the flag handleStartBlock uses for incoming requests, since a reply answers a
		// received request; the caller supplies that request's transaction ID.
		MessagingServiceCallback service = messagingServiceRegistry.getService(serviceId, true);
		sendTransaction(service, serviceId, transactionId, false, is, isSize);
	}

	/**
	 * Processes an incoming CapabilitiesMessage.  If a reply is requested, send one back.
	 */
	private void handleCapabilities(byte[] data) {
		Logger.logSystemDebug(getLogger(), "Received capabilities message from server.");
		// A later capabilities packet replaces the earlier one, which changes the window size and
		// compression used by sends made after it.
		serverCapabilitiesMessage = MessagingFacilityMessageFactory.parseCapabilitiesMessage(data);
		handler.setCapabilitiesMessageReceived(true);
		// The device sends its own capabilities only when the server's packet asks for them.
		if (serverCapabilitiesMessage.isReplyRequested()) {
			sendCapabilitiesMessage();
		}
	}

	/**
	 * Processes an incoming message to start a new data transfer
	 */
	private void handleStartBlock(byte[] data) {
		MessagingFacilityMessageFactory.StartMessage message = MessagingFacilityMessageFactory.parseStartMessage(data);
		// The missing-capabilities error names this side as receiver, because a start packet opens
		// a transfer that this device receives.
		if (checkForMissingCapabilities(message.isRequest(), false, message.getTransactionId())) {
			Logger.logSystemError(getLogger(), "Server capabilities message was not received. Stopping service...");
			handler.stop();
			handler.reconnect();
			return;
		}
		
		CompressionAlgorithm compressionAlgorithm = CompressionAlgorithm.getById(message.getCompressionAlgorithm());
		// The service is chosen by the packet's service ID and its request/reply flag; an ID with
		// no listener in that direction gets a not-handled error.
		MessagingServiceCallback messagingService = messagingServiceRegistry.getService(message.getServiceId(), message.isRequest());
		
		if (messagingService == null) {
			Logger.logSystemError(getLogger(), "No service to process the received messaging facility packet.");
			write(MessagingFacilityMessageFactory.getErrorMessage(message.isRequest(), false, message.getTransactionId(), MessagingFacilityError.MSG_ERR_NOT_HANDLED.getValue()));
			return;
		}
		
		// A receiver already open under the same ID and direction causes a transaction error, and
		// the existing transfer is left as it is.
		TransactionReceiver duplicateTransactionId = messagingServiceRegistry.getTransactionReceiver(message.getTransactionId(), message.isRequest());
		
		if (duplicateTransactionId != null) {
			Logger.logSystemError(getLogger(), "Received messaging start packet with a transaction ID already in use: " + message.getTransactionId());
			write(MessagingFacilityMessageFactory.getErrorMessage(message.isRequest(), false, message.getTransactionId(), MessagingFacilityError.MSG_ERR_TRANSACTION.getValue()));
			return;
		}
		
		TransactionReceiver trans = new TransactionReceiver(messagingService, message.getTransactionId(), compressionAlgorithm, message.isRequest());
		Logger.logSystemDebug(getLogger(), "Starting transaction receiver for transaction ID " + trans.getTransactionId());
		// The start packet carries the first chunk, so it is fed to the new receiver before
		// deciding whether to keep that receiver.
		trans.receiveData(message.getPayload(), message.isLastDataChunk());
		
		// A first chunk that fails is reported but never registered, which leaves nothing for the
		// timer to time out.
		if (!trans.getErrorCode().equals(MessagingFacilityError.MSG_ERR_NONE)) {
			Logger.logSystemError(getLogger(), "Error processing transaction " + message.getTransactionId() + " packet: " + trans.getErrorCode().getDescription());
			write(MessagingFacilityMessageFactory.getErrorMessage(message.isRequest(), false, message.getTransactionId(), trans.getErrorCode().getValue()));
		} else if (!message.isLastDataChunk()) {
			// More data will follow, so the receiver is registered and timed; an ACK may already
			// be due if the first chunk reached half the window.
			registerTransactionReceiver(trans);
			sendAckIfNecessary(trans);
		} else if (message.isLastDataChunk()) {
			Logger.logSystemDebug(getLogger(), "Completed transaction receiver for transaction ID " + trans.getTransactionId());
			if (messagingServiceRegistry.getTransactionSender(message.getTransactionId(), true) != null) {
				cleanupTransactionSender(messagingServiceRegistry.getTransactionSender(message.getTransactionId(), true));
			}
		}
	}
	
	/**
	 * Processes incoming data for a transaction
	 */
	private void handleDataBlock(byte[] data) {
		MessagingFacilityMessageFactory.DataMessage message = MessagingFacilityMessageFactory.parseDataMessage(data);
		// The missing-capabilities error names this side as receiver, as for start packets.
		if (checkForMissingCapabilities(message.isRequest(), false, message.getTransactionId())) {
			Logger.logSystemError(getLogger(), "Server capabilities message was not received. Stopping service...");
			handler.stop();
			handler.reconnect();
			return;
		}
		
		TransactionReceiver existingTrans = messagingServiceRegistry.getTransactionReceiver(message.getTransactionId(), message.isRequest());
		
		// Data for an ID with no open receiver, because it never started, already completed or
		// timed out, gets a no-transaction error.
		if (existingTrans == null) {
			Logger.logSystemError(getLogger(), "Received data packet for an unknown transaction ID: " + message.getTransactionId());
			write(MessagingFacilityMessageFactory.getErrorMessage(message.isRequest(), false, message.getTransactionId(), MessagingFacilityError.MSG_ERR_NO_TRANSACTION.getValue()));
			return;
		}
		
		Logger.logSystemDebug(getLogger(), "Received data packet for transaction " + message.getTransactionId() + ". Is last: " + message.isLastDataChunk());
		existingTrans.receiveData(message.getPayload(), message.isLastDataChunk());
		
		// On error the receiver is removed before the error packet goes out, so further data for
		// this ID takes the unknown-transaction path.
		if (!existingTrans.getErrorCode().equals(MessagingFacilityError.MSG_ERR_NONE)) {
			Logger.logSystemError(getLogger(), "Error processing transaction " + message.getTransactionId() + " packet: " + existingTrans.getErrorCode().getDescription());
			cleanupTransactionReceiver(existingTrans);
			write(MessagingFacilityMessageFactory.getErrorMessage(message.isRequest(), false, message.getTransactionId(), existingTrans.getErrorCode().getValue()));
		} else if (message.isLastDataChunk()) {
			cleanupTransactionReceiver(existingTrans);
			if (messagingServiceRegistry.getTransactionSender(message.getTransactionId(), true) != null) {
				cleanupTransactionSender(messagingServiceRegistry.getTransactionSender(message.getTransactionId(), true));
			}
		} else {
			// Not the last chunk: an ACK goes out only once enough unacknowledged data has built
			// up.
			sendAckIfNecessary(existingTrans);
		}
	}
	
	/**
	 * Processes an incoming message to Acknowledge data send for a transaction
	 */
	private void handleAck(byte[] data) {
		MessagingFacilityMessageFactory.AckMessage message = MessagingFacilityMessageFactory.parseAckMessage(data);
		// The missing-capabilities error names this side as sender, because ACKs are addressed to
		// senders.
		if (checkForMissingCapabilities(message.isRequest(), true, message.getTransactionId())) {
			Logger.logSystemError(getLogger(), "Server capabilities message was not received. Stopping service...");
			handler.stop();
			handler.reconnect();
			return;
		}
		
		TransactionSender existingTransaction = messagingServiceRegistry.getTransactionSender(message.getTransactionId(), message.isRequest());
		
		if (existingTransaction == null) {
			// The ACK is addressed to a sender, so the error comes from the sender's side.
			write(MessagingFacilityMessageFactory.getErrorMessage(message.isRequest(), true, message.getTransactionId(), MessagingFacilityError.MSG_ERR_NO_TRANSACTION.getValue()));
			return;
		}
		
		Logger.logSystemDebug(getLogger(), "Received ACK packet for transaction " + message.getTransactionId());
		// The ACK frees window space, so sendTransactionData can send more chunks until
		// getNextPayload returns an empty one.
		existingTransaction.ackReceived(message.getAckCount(), message.getWindowSize());
		
		try {
			sendTransactionData(existingTransaction);
			// Only replies are removed once complete; request senders stay registered and timed
			// until the reply transfer finishes in handleStartBlock or handleDataBlock.
			if (existingTransaction.isComplete() && !existingTransaction.isRequest())
				cleanupTransactionSender(existingTransaction);
		} catch (IOException e) {
			Logger.logException(getLogger(), e);
			Logger.logSystemError(getLogger(), "Error while sending data for transaction " + message.getTransactionId() + ": " + e.getMessage());
			cleanupTransactionSender(existingTransaction);
			write(MessagingFacilityMessageFactory.getErrorMessage(existingTransaction.isRequest(), true, existingTransaction.getTransactionId(), MessagingFacilityError.MSG_ERR_FATAL.getValue()));
			existingTransaction.notifyServiceOfError(false, MessagingFacilityError.MSG_ERR_FATAL, MessagingFacilityError.MSG_ERR_FATAL.getValue(), "Failed to retrieve data during transfer");
		}
	}
	
	/**
	 * Processes an incoming message to report an error transmitting messages for a transaction
	 */
	private void handleError(byte[] data) {
		MessagingFacilityMessageFactory.ErrorMessage message = MessagingFacilityMessageFactory.parseErrorMessage(data);
		
		// Unlike the other handlers, no protocol-sequence error packet is sent back here; the
		// handler is only stopped and reconnected.
		if (serverCapabilitiesMessage == null) {
			Logger.logSystemError(getLogger(), "Server capabilities message was not received. Stopping service...");
			handler.stop();
			handler.reconnect();
			return;
		}
		
		MessagingFacilityError error = MessagingFacilityError.getByValue(message.getErrorCode());
		
		Logger.logSystemError(getLogger(), "Received error for transaction " + message.getTransactionId() + ": " + error.getDescription());
		
		// An error from the server's sending side concerns a transfer this device receives, so a
		// receiver is looked up; otherwise it concerns one of this device's senders. IDs with no
		// open transaction are ignored.
		if (message.isMessageFromSender()) {
			TransactionReceiver trans = messagingServiceRegistry.getTransactionReceiver(message.getTransactionId(), message.isRequest());
			if (trans != null) {
				trans.notifyServiceOfError(message.isMessageFromSender(), error, message.getErrorCode(), null);
				cleanupTransactionReceiver(trans);
			}
		} else {
			TransactionSender trans = messagingServiceRegistry.getTransactionSender(message.getTransactionId(), message.isRequest());
			if (trans != null) {
				trans.notifyServiceOfError(message.isMessageFromSender(), error, message.getErrorCode(), null);
				cleanupTransactionSender(trans);
			}
		}
	}

	/**
	 * This sends transactional data with the given parameters
	 */
	private void sendTransaction(MessagingServiceCallback service, int serviceId, int transactionId, boolean isRequest, InputStream is, long isSize) {
		// The missing-capabilities error names this side as sender.
		if (checkForMissingCapabilities(isRequest, true, transactionId)) {
			Logger.logSystemError(getLogger(), "Server capabilities message was not received. Stopping service...");
			handler.stop();
			handler.reconnect();
			return;
		}
		
		// Compression is used only when it is enabled in preferences and the server window is at
		// least MINIMUM_WINDOW_SIZE_FOR_COMPRESSION (64). For example, a server window of 32
		// forces ALGORITHM_NONE even with compression enabled.
		CompressionAlgorithm algorithm = handler.getConnector().getPreferencesManager().isCompressionEnabled() ? serverCapabilitiesMessage.getOptimalCompressionAlgorithm() : CompressionAlgorithm.ALGORITHM_NONE;
		long deviceWindowSize = serverCapabilitiesMessage.getWindowSize();
		
		if (deviceWindowSize < MessagingFacilityConstants.MINIMUM_WINDOW_SIZE_FOR_COMPRESSION) {
			algorithm = CompressionAlgorithm.ALGORITHM_NONE;
		}
		
		TransactionSender transaction = null;
		
		try {
			// Data is cut into chunks of CHUNK_SIZE (1400) bytes, and the server's window size is
			// passed to the sender as its window.
			transaction = new TransactionSender(service, transactionId, algorithm, isRequest, deviceWindowSize, is, isSize, MessagingFacilityConstants.CHUNK_SIZE);
			// The sender is registered before the start packet is written, so an ACK or error
			// arriving for this ID already finds it in the registry.
			registerTransactionSender(transaction);
			
			byte[] payload = transaction.getNextPayload();
			// The start packet carries the first chunk and is flagged last when that chunk
			// finished the data; sendTransactionData then sends whatever further chunks the window
			// allows.
			write(MessagingFacilityMessageFactory.getStartMessage(isRequest, transaction.isComplete(), transactionId, serviceId, algorithm.getId(), payload));
			sendTransactionData(transaction);
			
			if (transaction.isComplete() && !transaction.isRequest())
				cleanupTransactionSender(transaction);
		} catch (IOException e) {
			Logger.logException(getLogger(), e);
			Logger.logSystemError(getLogger(), "Error while sending data for transaction " + transaction.getTransactionId() + ": " + e.getMessage());
			cleanupTransactionSender(transaction);
			write(MessagingFacilityMessageFactory.getErrorMessage(isRequest, true, transactionId, MessagingFacilityError.MSG_ERR_FATAL.getValue()));
			transaction.notifyServiceOfError(false, MessagingFacilityError.MSG_ERR_FATAL, MessagingFacilityError.MSG_ERR_FATAL.getValue(), "Failed to retrieve data during transfer");
		} catch (OutOfMemoryError e) {
			Logger.logSystemError(getLogger(), "Error while sending data for transaction " + transactionId + ": " + e.toString());
			write(MessagingFacilityMessageFactory.getErrorMessage(isRequest, true, transactionId, MessagingFacilityError.MSG_ERR_MEMORY.getValue()));
			service.handleError(transactionId, isRequest, false, MessagingFacilityError.MSG_ERR_MEMORY.getDescription() + ": " + e.toString());
		}
	}

	/**
	 * Gets the next available transaction Id for a request
	 */
	private int getNextRequestTransactionId() {
		// IDs wrap to 0 once the counter reaches 0xFFFF.
		if (nextRequestTransactionId == MAX_UNSIGNED_SHORT) {
			nextRequestTransactionId = 0;
		}
		
		int i = nextRequestTransactionId++;
		
		// IDs held by a registered request sender are skipped. For example, counter 5 with sender
		// 5 still open returns 6 and leaves the counter at 7.
		while (messagingServiceRegistry.getTransactionSender(i, true) != null) {
			i = nextRequestTransactionId++;
		}
		return i;
	}

	/**
	 * Sends the next payload of data for a transaction
	 */
	private void sendTransactionData(TransactionSender transaction) throws IOException {
		Logger.logSystemDebug(getLogger(), "Sending data for transaction " + transaction.getTransactionId() + "...");
		byte[] payload;
		// The loop ends when getNextPayload returns an empty array. isComplete is read after each
		// chunk is taken, so the chunk that finishes the data is the one flagged last.
		while ((payload = transaction.getNextPayload()).length > 0) {
			write(MessagingFacilityMessageFactory.getDataMessage(transaction.isRequest(), transaction.isComplete(), transaction.getTransactionId(), payload));
		}
	}

	/**
	 * Sends an Acknowledgment packet for a transaction if one is necessary
	 */
	private void sendAckIfNecessary(TransactionReceiver transaction) {
		// For example, 6000 bytes received with 0 acknowledged gives 6000, which reaches the
		// threshold of 10240/2 = 5120, so an ACK is sent.
		long dataSinceLastAck = transaction.getReceiveDataSize() - transaction.getAckedDataSize();
		if (dataSinceLastAck >= MessagingFacilityConstants.DEVICE_WINDOW_SIZE/2) {
			Logger.logSystemDebug(getLogger(), "Sending ACK for transaction " + transaction.getTransactionId() + "...");
			// The ACK reports the total bytes received so far and advertises the full device
			// window of 10240 bytes again.
			write(MessagingFacilityMessageFactory.getAckMessage(transaction.isRequest(), transaction.getTransactionId(), transaction.getReceiveDataSize(), MessagingFacilityConstants.DEVICE_WINDOW_SIZE));
			transaction.ackSent();
		}
	}
	
	/**
	 * This adds a transaction to the Messaging Service Registry and starts the transaction
	 */
	private void registerTransactionSender(TransactionSender transaction) {
		messagingServiceRegistry.addTransactionSender(transaction);
		// The timer starts timing the sender from the moment it is registered.
		transactionTimer.addTransaction(transaction);
		Logger.logSystemDebug(getLogger(), "Starting transaction sender for transaction ID " + transaction.getTransactionId());
	}
	
	/**
	 * This adds a transaction to the Messaging Service Registry and starts the transaction
	 */
	private void registerTransactionReceiver(TransactionReceiver transaction) {
		messagingServiceRegistry.addTransactionReceiver(transaction);
		transactionTimer.addTransaction(transaction);
	}

	/**
	 * This removes a transaction from the Messaging Service Registry and stops the transaction
	 */
	private void cleanupTransactionSender(TransactionSender transaction) {
		// Removal is keyed by ID and direction, and the timer is told the transaction completed so
		// it stops timing it.
		messagingServiceRegistry.removeTransactionSender(transaction.getTransactionId(), transaction.isRequest());
		transactionTimer.transactionComplete(transaction);
		Logger.logSystemDebug(getLogger(), "Completed transaction sender for transaction ID " + transaction.getTransactionId());
	}
	
	/**
	 * This removes a transaction from the Messaging Service Registry and stops the transaction
	 */
	private void cleanupTransactionReceiver(TransactionReceiver transaction) {
		// Removal is keyed by ID and direction, and the timer is told the transaction completed so
		// it stops timing it.
		messagingServiceRegistry.removeTransactionReceiver(transaction.getTransactionId(), transaction.isRequest());
		transactionTimer.transactionComplete(transaction);
		Logger.logSystemDebug(getLogger(), "Completed transaction receiver for transaction ID " + transaction.getTransactionId());
	}

	/**
	 * This transmits a single message through the facility's message writer
	 */
	private void write(byte[] data) {
		// Every outgoing packet, including ACK and error packets, goes through the messageWriter
		// inherited from Facility.
		messageWriter.writeMessage(new MessageImpl(data));
	}
	
	/**
	 * Returns the logger for this facility.
	 *
	 * @return The facility logger.
	 */
	private ConnectorLogger getLogger() {
		return handler.getConnector().getLogger();
	}
	
}
