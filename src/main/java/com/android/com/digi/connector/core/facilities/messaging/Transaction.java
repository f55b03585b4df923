package com.android.com.digi.connector.core.facilities.messaging;

/**
 * Class representing base transaction,
 * all other classes extend this class.
 * This class handles timeouts.
 */
abstract class Transaction {
	
	
	/**
	 * The default timeout value
	 */
	private static final long DEFAULT_TIMEOUT = 60000L;

	/**
	 * The service callback
	 */ 
	private final MessagingServiceCallback serviceCallback;
	
	/**
	 * The id of the message
	 */ 
	private final int transactionId;
	
	/**
	 * The request flag
	 */ 
	private final boolean isRequest;
	
	/**
	 * The last activity of this transaction,
	 * normally this is set during construction,
	 */ 
	private long lastActivity;
	
	/**
	 * The timeout of this transaction,
	 * defaults to DEFAULT_TIMEOUT (60 seconds)
	 */ 
	private long timeout;
	
	
	
//====================================================================================
	public Transaction(MessagingServiceCallback serviceCallback, int transactionId, boolean isRequest){
		
		// The timeout counts from this moment until activityOccurred moves it forward.
		this.lastActivity = System.currentTimeMillis();

		this.timeout = DEFAULT_TIMEOUT;
		
		this.serviceCallback = serviceCallback ;
		this.transactionId = transactionId;
		this.isRequest = isRequest;
	}

	/**
	 * Method to get ID of this communication
	 * 
	 * @return ID of this communication
	 */
	public int getTransactionId() {
		return transactionId;
	}

	/**
	 * Flag checking whether this is request or reply
	 * 
	 * @return flag whether this is request or reply
	 */
	public boolean isRequest() {
		return isRequest;
	}

	/**
	 * The getter for ServiceCallback used by services communications
	 * to pass received/sent data to the other communication device/network
	 * 
	 * @return Service callback 
	 */
	protected MessagingServiceCallback getServiceCallback() {
		return serviceCallback;
	}
	
	
	/**
	 * Notifies the service of an error that
	 * occurred during the transaction.
	 * 
	 * @param isClient whether the error comes from a client message
	 * @param error the occurred error, or null if unknown
	 * @param errorCode integer representing the code of the occurred error
	 * @param hint String hint with more details about the error
	 */
	public void notifyServiceOfError(boolean isClient, MessagingFacilityError error, int errorCode, String hint) {
		// A null error gives "Unknown error code 5 from device" for code 5. A hint is appended
		// after ": ".
		String errorText = null;
		if(error == null){
			errorText = "Unknown error code "+ errorCode+ " from device";
		}
		else errorText = error.getDescription();
		
		if(hint != null)errorText+=": "+hint;
		// isClient is passed on as the callback's sender argument.
		serviceCallback.handleError(transactionId, isRequest, isClient ,errorText);
	}
	
	
	/**
	 * Call this method to signal that there has been some
	 * activity regarding this transaction.
	 */
	protected void activityOccurred() {
		// Pushes the deadline from getTimeoutTime forward by the same amount.
		this.lastActivity = System.currentTimeMillis();
	}
	
	/**
	 * Gets last activity of this transaction.
	 * 
	 * @return last activity
	 */
	protected long getLastActivityTime() {
		return this.lastActivity;
	}
	
	/**
	 * Sets new timeout value to override the default.
	 * 
	 * @param timeout the timeout to set
	 */
	protected void overrideDefaultTimeout(long timeout) {
		// Applies at once, measured from the last activity rather than from the moment of the
		// call.
		this.timeout = timeout;
	}
	
	/**
	 * Gets timeout of this transaction.
	 * 
	 * @return timeout of this transaction
	 */
	protected long getTimeoutTime() {
		// The deadline slides with activity. For example, last activity at 1000 ms with the
		// default 60000 ms gives 61000 ms.
		return this.lastActivity + timeout;
	}
	
	
}
