package com.android.com.digi.connector.core.facilities;

import java.util.Hashtable;

/**
 * Basic implementation for any kind of messages that need to be sent/received to 
 * the Digi Device Cloud.
 */
public class MessageImpl implements Message {
	
	private byte[] data;
	/**
	 * Both constructors install a fresh table, so params stays non-null unless setAllParameters is
	 * handed null.
	 */
	private Hashtable params = null;

	/**
	 * Instantiates a new {@code MessageImpl} with no data.
	 */
	public MessageImpl() {
		// An empty array rather than null, so getLength returns 0 for a message built without
		// data.
		data = new byte[0];
		params = new Hashtable();
	}
	
	/**
	 * Constructs a new {@code MessageImpl} with the given data.
	 * 
	 * @param data
	 *            The message data.
	 */
	public MessageImpl(byte[] data) {
		// The array is stored, not copied, so later changes by the caller show in the message.
		this.data = data;
		params = new Hashtable();
	}

	/**
	 * Returns the data of this message.
	 * 
	 * @returns The data of this message.
	 */
	public byte[] getData() {
		return data;
	}

	/**
	 * Sets the data of this message.
	 * 
	 * @param data
	 *            The data of this message.
	 */
	public void setData(byte[] data) {
		this.data = data;
	}
	
	/**
	 * Returns the length of the message.
	 * 
	 * @return The length of the message.
	 */
	public int getLength() {
		// This is the length of the stored array, so the data must be non-null when it is called.
		return data.length;
	}

	/**
	 * Specify the parameter specified with the given name and value.
	 * 
	 * @param paramName
	 *            The name of the parameter to set.
	 * @param paramValue
	 *            The value of the parameter to set.
	 */
	public void setParameter(String paramName, Object paramValue) {
		params.put(paramName, paramValue);
	}
	
	/**
	 * Sets all additional parameters of the given message to this message.
	 * 
	 * @param message
	 *            The message which contains the additional parameters to set.
	 */
	public void setAllParameters(Message message) {
		// The other message's table is shared, not copied. A later setParameter on either message
		// is visible in both.
		this.params = message.getAllParameters();
	}

	/**
	 * Sets the given additional parameters values to this message.
	 * 
	 * @param params
	 *            The additional parameters of this message indexed by its name.
	 */
	public void setAllParameters(Hashtable params) {
		this.params = params;
	}

	/**
	 * Retrieves the value of the parameter with the given name.
	 * 
	 * @param paramName
	 *            The name of the parameter to request.
	 * 
	 * @return The value of the parameter requested. {@code null} if it is not
	 * 		   defined.
	 */
	public Object getParameter(String paramName) {
		return params.get(paramName);
	}

	/**
	 * Retrieves all message custom parameters.
	 * 
	 * @return All message custom parameters indexed by its name as {@code Hashtable}.
	 */
	public Hashtable getAllParameters() {
		return params;
	}

}
