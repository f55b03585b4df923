package com.android.com.digi.connector.core.facilities;

import java.util.Hashtable;

/**
 * Message interface.
 * 
 * Any message received from the cloud is an implementation of this interface.
 */
public interface Message {
	
	/* Extra parameters constants */
	public static final String SECURE = "secure";
	/**
	 * These names, like SECURE above, are keys for setParameter and getParameter. The interface
	 * attaches no meaning to their values.
	 */
	public static final String SECVIOLATION = "secViolation";
	public static final String APP_ENFORCED = "appEnforced";
	public static final String KEY_SIZE = "keySize";
	
	/**
	 * Retrieves the data of the message.
	 * 
	 * @return The data of this message.
	 */
	public byte[] getData();
	
	/**
	 * Sets the data for this message.
	 * 
	 * @param data
	 *            The data of this message.
	 */
	public void setData(byte[] data);
	
	/**
	 * Retrieves the length of the message.
	 * 
	 * @return The length of this message.
	 */
	public int getLength();
	
	/**
	 * Specify the parameter specified with the given name and value.
	 * 
	 * @param paramName
	 *            The name of the parameter to set.
	 * @param paramValue
	 *            The value of the parameter to set.
	 */
	public void setParameter(String paramName, Object paramValue);

	/**
	 * Sets the given additional parameters values to this message.
	 * 
	 * @param params
	 *            The additional parameters of this message indexed by its name.
	 */
	public void setAllParameters(Hashtable params);
	
	/**
	 * Sets all additional parameters of the given message to this message.
	 * 
	 * @param message
	 *            The message which contains the additional parameters to set.
	 */
	public void setAllParameters(Message message);

	/**
	 * Retrieves the value of the parameter with the given name.
	 * 
	 * @param paramName
	 *            The name of the parameter to request.
	 * 
	 * @return The value of the parameter requested. {@code null} if it is not 
	 * 		   defined.
	 */
	public Object getParameter(String paramName);

	/**
	 * Retrieves all message custom parameters.
	 * 
	 * @return All message custom parameters indexed by its name as {@code Hashtable}.
	 */
	public Hashtable getAllParameters();

}
