/*
 * Keeps two lookups of messaging service callbacks and four tables of live transactions. The
 * services are split into those that handle requests and those that handle replies. The
 * transactions are split by direction (receiving or sending) and by whether each carries a request
 * or a reply. All six tables are Hashtables keyed by a boxed int id, so adding under an existing
 * id replaces the earlier entry, and looking up or removing an unknown id yields null. Callers
 * pick the table with a boolean flag, or, when adding a transaction, through the transaction's own
 * isRequest().
 */
package com.android.com.digi.connector.core.facilities.messaging;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Keeps the registered messaging services and the transactions in progress.
 */
class MessagingServiceRegistry {


	/**
	 * Services that handle requests, by service id
	 */
	private final Hashtable requestHandlingServices;
	
	/**
	 * Services that handle replies, by service id
	 */
	private final Hashtable replyHandlingServices;



	/**
	 * Transactions receiving requests, by transaction id
	 */
	private final Hashtable receiveRequestTransactions;

	/**
	 * Transactions receiving replies, by transaction id
	 */
	private final Hashtable receiveReplyTransactions;

	
	/**
	 * Transactions sending requests, by transaction id
	 */
	private final Hashtable sendRequestTransactions;

	/**
	 * Transactions sending replies, by transaction id
	 */
	private final Hashtable sendReplyTransactions;
	
	
	public MessagingServiceRegistry(){
		requestHandlingServices = new Hashtable();
		replyHandlingServices = new Hashtable();

		receiveRequestTransactions = new Hashtable();
		receiveReplyTransactions = new Hashtable();
		sendRequestTransactions = new Hashtable();
		sendReplyTransactions = new Hashtable();
	}

	/**
	 * A service may be stored in both tables under the same id; with both flags false nothing is
	 * stored.
	 */
	public void addService(int id,MessagingServiceCallback protocolService,boolean  handlesRequest,boolean handlesReply){
		if(handlesRequest) requestHandlingServices.put(new Integer(id), protocolService);
		if(handlesReply) replyHandlingServices.put(new Integer(id), protocolService);
	}

	/**
	 * The flag only selects the table, so a service registered for replies alone comes back as
	 * null when handlesRequest is true.
	 */
	public MessagingServiceCallback getService(int id, boolean handlesRequest){
		if(handlesRequest) return (MessagingServiceCallback)requestHandlingServices.get(new Integer(id));
		else return (MessagingServiceCallback)replyHandlingServices.get(new Integer(id));
	}

	/**
	 * Returns fresh Integer copies of the request-handling service ids, in the Hashtable's
	 * unspecified order; the Vector is new on each call, so changing it leaves the registry
	 * untouched.
	 */
	public Vector getListeningServices(){
		Enumeration e =requestHandlingServices.keys();
		Vector ret = new Vector();
		while(e.hasMoreElements()){
			Integer id =(Integer)e.nextElement();
			ret.addElement(new Integer(id.intValue()));
		}
		return ret;
	}

	/**
	 * Same as getListeningServices, but over the reply-handling table.
	 */
	protected Vector getSendingServices(){
		Enumeration e =replyHandlingServices.keys();
		Vector ret = new Vector();
		while(e.hasMoreElements()){
			Integer id =(Integer)e.nextElement();
			ret.addElement(new Integer(id.intValue()));
		}
		return ret;
	}

	public TransactionReceiver getTransactionReceiver(int id, boolean isRequest){
		if(isRequest) return (TransactionReceiver) receiveRequestTransactions.get(new Integer(id));
		else return (TransactionReceiver) receiveReplyTransactions.get(new Integer(id));
	}

	/**
	 * The table is chosen by transaction.isRequest() and the key by getTransactionId(), so both
	 * must be settled before adding; a second receiver with the same id and kind replaces the
	 * first.
	 */
	public void addTransactionReceiver(TransactionReceiver transaction){
		if(transaction.isRequest()) receiveRequestTransactions.put(new Integer(transaction.getTransactionId()), transaction);
		else receiveReplyTransactions.put(new Integer(transaction.getTransactionId()), transaction);
	}

	/**
	 * Returns the removed entry, or null if none was stored, so callers can tell whether the id
	 * was live.
	 */
	public Transaction removeTransactionReceiver(int id, boolean isRequest){
		if(isRequest) return (Transaction) receiveRequestTransactions.remove(new Integer(id));
		else return (Transaction) receiveReplyTransactions.remove(new Integer(id));
	}




	public TransactionSender getTransactionSender(int id, boolean isRequest){
		if(isRequest) return (TransactionSender) sendRequestTransactions.get(new Integer(id));
		else return (TransactionSender) sendReplyTransactions.get(new Integer(id));
	}

	public void addTransactionSender(TransactionSender transaction){
		if(transaction.isRequest()) sendRequestTransactions.put(new Integer(transaction.getTransactionId()), transaction);
		else sendReplyTransactions.put(new Integer(transaction.getTransactionId()), transaction);
	}

	public Transaction removeTransactionSender(int id, boolean isRequest){
		if(isRequest) return (Transaction) sendRequestTransactions.remove(new Integer(id));
		else return (Transaction) sendReplyTransactions.remove(new Integer(id));
	}


	/**
	 * Services stay registered; only the four transaction tables are emptied.
	 */
	void clearAllTransactions(){
		receiveRequestTransactions.clear();
		receiveReplyTransactions.clear();
		sendRequestTransactions.clear();
		sendReplyTransactions.clear();
	}

}
