package com.android.com.digi.connector.core.facilities.messaging;

import com.android.com.digi.connector.core.events.DataPointEvent;
import com.android.com.digi.connector.core.events.DataPushEvent;
import com.android.com.digi.connector.core.events.DeviceRequestEvent;
import com.android.com.digi.connector.core.events.Event;
import com.android.com.digi.connector.core.log.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Reassembles chunked data service messages by transaction id, answers device requests and turns
 * push replies into events. Requests and replies are kept in separate tables, so the same id may
 * be in progress in both directions.
 */
public class DataService implements MessagingServiceCallback, DataServiceConstants {
	
	// Constants.
	public static final String DATAPOINT_PATH = "/DataPoint/";
	public static final String CSV_EXTENSION = ".csv";
	public static final String BIN_EXTENSION = ".bin";
	public static final String XML_EXTENSION = ".xml";
	
	// List with the incoming requests that have not been finished yet.
	private Hashtable incomingRequests = new Hashtable();
	
	// List with the incoming replies that have not been finished yet.
	private Hashtable incomingReplies = new Hashtable();
	
	// List with the pending push responses to be received.
	private Hashtable pendingUploadReplies = new Hashtable();
	
	// Messaging facility that contains the data service.
	private MessagingFacility messagingFacility;
	
	public DataService(MessagingFacility facility) {
		this.messagingFacility = facility;
	}
	
	public synchronized void uploadFile(String path, byte[] binaryData, String contentType, boolean append) {
		// Instantiate the data service push request.
		DataServicePushRequest request = new DataServicePushRequest(path, binaryData, contentType, append);
		// Only the log message depends on the path prefix here. The prefix also decides the event
		// type when the reply arrives. A null path throws.
		if (path.startsWith(DATAPOINT_PATH)) {
			if (messagingFacility.getHandler().getConnector().getLogger().logDataPointEvents())
				Logger.logSystemInfo(messagingFacility.getHandler().getConnector().getLogger(), 
									 "[Data point]Data points upload requested.");
		} else if (!path.startsWith(DATAPOINT_PATH)
				   && messagingFacility.getHandler().getConnector().getLogger().logDataPushEvents())
			Logger.logSystemInfo(messagingFacility.getHandler().getConnector().getLogger(),
								 "[Data push]Data push requested for file '" + path + "'.");
		// Generate the byte array for the request.
		byte[] reqData = request.generateByteArray();
		// Send the request.
		int requestId = messagingFacility.sendRequest(MessagingFacilityService.DATA_SERVICE_ID, 
														new ByteArrayInputStream(reqData), reqData.length);
		// Keyed by the id returned by sendRequest(). This method and updatePendingUploadReplies are
		// synchronized, so a reply that comes back at once waits until it is recorded here. The entry
		// is removed when a reply or error arrives for that id, or by clearRequestsAndReplies().
		pendingUploadReplies.put(new Integer(requestId), request);
	}
	
	/**
	 * Callback to be invoked when a new chunk of data is received.
	 */
	@Override
	public void handleNewChunk(int transactionId, boolean request, byte[] newData, boolean last) {
		// The first chunk for an id creates its buffer. Later chunks append to the same buffer
		// until the one flagged last.
		ByteArrayOutputStream tempStream = null;
		// If this is the first chunk of a request, put it into the incoming requests.
		if (request && !incomingRequests.containsKey(new Integer(transactionId))) {
			tempStream = new ByteArrayOutputStream();
			incomingRequests.put(new Integer(transactionId), tempStream);
		}
		// Otherwise, if this is the first chunk of a reply, put it into the incoming replies.
		else if (!request && !incomingReplies.containsKey(new Integer(transactionId))) {
			tempStream = new ByteArrayOutputStream();
			incomingReplies.put(new Integer(transactionId), tempStream);
		}
		// Otherwise, just get the right stream.
		if (tempStream == null) {
			// Retrieve the stream containing the request/reply information.
			if (request)
				tempStream = (ByteArrayOutputStream)incomingRequests.get(new Integer(transactionId));
			else 
				tempStream = (ByteArrayOutputStream)incomingReplies.get(new Integer(transactionId));
		}
		
		// The exception is caught only because OutputStream.write() declares it.
		// ByteArrayOutputStream writes to memory.
		try {
			tempStream.write(newData);
		} catch (IOException e) {
		}
		
		// If this was the last piece of data to accumulate, handle it.
		if (last) {
			// The buffer is removed before handling, so a later chunk with the same id starts a
			// new message.
			if (request) {
				// Handle the full request.
				incomingRequests.remove(new Integer(transactionId));
				handleFullRequest(tempStream.toByteArray(), transactionId);
			} else {
				// Remove the reply.
				incomingReplies.remove(new Integer(transactionId));
				updatePendingUploadReplies(transactionId, new ByteArrayInputStream(tempStream.toByteArray()));
			}
		}
	}

	/**
	 * Handles a full incoming data service request.
	 * 
	 * @param request The accumulated request data.
	 * @param transactionId The ID of the transaction.
	 */
	private void handleFullRequest(final byte[] request, final int transactionId) {
		// A new thread per request keeps the listener call from blocking the caller that delivers
		// chunks.
		Thread handleResponseThread = new Thread() {
			@Override
			public void run() {
				byte[] response = null;
				
				// Retrieve the opcode from the request. First byte indicates the request type.
				short opcode = (short) request[0];
				// Handle the request and get the response.
				switch (opcode) {
				case OPCODE_DEVICE_REQUEST:
					response = handleDeviceRequest(request);
					break;
				default:
					// If the request is not a device request, it is a bad request.
					response = generateDeviceRequestError("Invalid opcode " + opcode);
					break;
				}
				// Send the reply.
				sendReply(transactionId, response);
			}
		};
		
		handleResponseThread.start();
	}
	
	/**
	 * Handles a device request of the data service.
	 * 
	 * @param request The request payload (raw data).
	 * 
	 * @return The response generated for the given request.
	 */
	private byte[] handleDeviceRequest(byte[] request) {
		try {
			DataServiceDeviceRequest deviceRequest = DataServiceDeviceRequest.parseStream(new ByteArrayInputStream(request));
			// Send event stating that a new data service device request has been received.
			if (deviceRequest.isBinary())
				sendDataEvent(DeviceRequestEvent.newDeviceRequestEvent(deviceRequest.getTarget(), 
																	   deviceRequest.getPayload()));
			else 
				sendDataEvent(DeviceRequestEvent.newDeviceRequestEvent(deviceRequest.getTarget(), 
																	   new String(deviceRequest.getPayload())));

			DataServiceDeviceResponse response = null;
			// Let the application handle the request.
			String target = deviceRequest.getTarget();
			String answer = null;
			IDeviceRequestListener deviceRequestListener = messagingFacility.getHandler().getConnector().getDeviceRequestListener();
			// With no listener registered, the server still gets a reply, with status NOT_HANDLED.
			if (deviceRequestListener == null) {
				// Send error event stating that no device request listener is registered.
				sendDataEvent(DeviceRequestEvent.newDeviceRequestErrorEvent(deviceRequest.getTarget()));
				response = new DataServiceDeviceResponse(
						DEVICE_STATUS_NOT_HANDLED, "Target not registered: " + target);
				return response.generateByteArray();
			}
			if (deviceRequest.isBinary()) {
				// Text payloads are decoded with the platform default charset, not ENCODING.
				answer = deviceRequestListener.handleDeviceRequest(target, deviceRequest.getPayload());
			} else {
				answer = deviceRequestListener.handleDeviceRequest(target, new String(deviceRequest.getPayload()));
			}
			// A null answer from the listener is reported exactly like a missing listener.
			if (answer != null) {
				// Send event stating that the device request has been answered.
				sendDataEvent(DeviceRequestEvent.newDeviceRequestAnswerEvent(deviceRequest.getTarget(), answer));
				response = new DataServiceDeviceResponse(DEVICE_STATUS_SUCCESS, answer);
			} else {
				// Send error event stating that the device request has not been answered.
				sendDataEvent(DeviceRequestEvent.newDeviceRequestErrorEvent(deviceRequest.getTarget()));
				response = new DataServiceDeviceResponse(
						DEVICE_STATUS_NOT_HANDLED, "Target not registered: " + target);
			}
			
			return response.generateByteArray();		
		} catch (IOException e) {
			Logger.logException(messagingFacility.getHandler().getConnector().getLogger(), e);
			// A malformed request, such as one truncated before the target ends, is answered with
			// NOT_HANDLED instead of leaving the server without a reply.
			return generateDeviceRequestError(e.getMessage());
		}
	}

	/**
	 * Generates a data service device response for the given error.

	 * @param description Description of the error that occured while handling a data service request.
	 * 
	 * @return The generated device response for the given error as data service device response.
	 */
	private byte[] generateDeviceRequestError(String description) {
		DataServiceDeviceResponse response = new DataServiceDeviceResponse(
				DEVICE_STATUS_NOT_HANDLED, description);
		
		// Log the error.
		Logger.logSystemError(messagingFacility.getHandler().getConnector().getLogger(), 
							  "Received a data service packet with an invalid op code.");
		
		return response.generateByteArray();
	}
	
	/**
	 * Sends a reply for the given request with the given response data.
	 * 
	 * @param transactionId The transaction ID of the request.
	 * @param data The response data of the request.
	 */
	private void sendReply(int transactionId, byte[] data) {
		// Send the reply.
		messagingFacility.sendReply(MessagingFacilityService.DATA_SERVICE_ID, transactionId, 
									new ByteArrayInputStream(data), data.length);
	}
	
	/**
	 * Partial buffers are dropped only when the client cancelled. A pending push with this id
	 * always gets exactly one error event, with STATUS_CODE_SERVER_ERROR.
	 */
	@Override
	public synchronized void handleError(int transactionId, boolean request, boolean clientCancelledMessage, String description) {
		// Get the right list.
		if (clientCancelledMessage) {
			if (request)
				incomingRequests.remove(new Integer(transactionId));
			else 
				incomingReplies.remove(new Integer(transactionId));
		}
		// Look for the push request that has been sent and generate an error event for it.
		if (pendingUploadReplies.containsKey(new Integer(transactionId))) {
			// Remove the request from the pending list.
			DataServicePushRequest pushRequest = (DataServicePushRequest) pendingUploadReplies.remove(new Integer(transactionId));
			
			Event event = null;
			if (pushRequest.getPath().startsWith(DataService.DATAPOINT_PATH)) {
				// Generate a new data point event.
				event = DataPointEvent.newDataPointEvent(STATUS_CODE_SERVER_ERROR, description);
			} else {
				// Generate a new data push event.
				event = DataPushEvent.newDataPushEvent(pushRequest.getPath(),
					STATUS_CODE_SERVER_ERROR, description);
			}
			// Send the data event.
			sendDataEvent(event);
		}
	}

	/**
	 * Completion of an outgoing message needs no action. Push results are handled when the reply
	 * arrives.
	 */
	@Override
	public void handleSendCompleted(int transactionId, boolean request, InputStream data) {
		// Nothing to do here.
		return;
	}

	/**
	 * Called when a push response has been received in order to notify the
	 * application that the push operation has finished.
	 * 
	 * @param transactionId The transaction ID of the operation.
	 * @param data The data of the response.
	 */
	private synchronized void updatePendingUploadReplies(int transactionId, InputStream data) {
		// Look for the push request that has been sent and generate an event for it.
		if (pendingUploadReplies.containsKey(new Integer(transactionId))) {
			// Remove the request from the pending list.
			DataServicePushRequest request = (DataServicePushRequest) pendingUploadReplies.remove(new Integer(transactionId));
			// Parse the response.
			try {
				// If the reply cannot be parsed, the catch below still sends an event, so each
				// push yields one outcome event.
				DataServicePushResponse response = DataServicePushResponse.parseStream(data);
				Event event = null;
				if (request.getPath().startsWith(DataService.DATAPOINT_PATH)) {
					// Generate a new data point event.
					event = DataPointEvent.newDataPointEvent(response.getStatus(), response.getStatusMessage());
				} else {
					// Generate a new data push event.
					event = DataPushEvent.newDataPushEvent(request.getPath(),
						response.getStatus(), response.getStatusMessage());
				}
				sendDataEvent(event);
			} catch(IOException e) {
				Logger.logException(messagingFacility.getHandler().getConnector().getLogger(), e);
				Event event = null;
				if (request.getPath().startsWith(DataService.DATAPOINT_PATH)) {
					// Generate a new data point event.
					event = DataPointEvent.newDataPointEvent(STATUS_CODE_SERVER_ERROR, e.getMessage());
				} else {
					// Generate a new data push event.
					event = DataPushEvent.newDataPushEvent(request.getPath(),
						STATUS_CODE_SERVER_ERROR, e.getMessage());
				}
				// Send the event.
				sendDataEvent(event);
			}
		}
	}
	
	/**
	 * Sends the given event to the handler so that it is notified about it.
	 * 
	 * @param event The event to send to the handler.
	 */
	private void sendDataEvent(Event event) {
		messagingFacility.getHandler().getConnector().notifyEvent(event);
	}

	/**
	 * Discards all partial and pending state without sending any events for pending pushes.
	 */
	void clearRequestsAndReplies() {
		incomingRequests.clear();
		incomingReplies.clear();
		pendingUploadReplies.clear();
	}

}
