package com.android.com.digi.connector.core.facilities.rci;

import java.io.InputStream;

/**
 * Interface that defines the methods to get and set as well as <code>query setting</code>, 
 * and retrieve data from a digObject. The digObject that implements this interface will be used by the RCI facility to 
 * add Zigbee <code>query setting</code>, <code>set setting</code>, retrieve <code>state</code> and 
 * <code>query descriptor</code> data.
 *
 */
public interface IRCIExtension {

	/**
	 * Notification of a RCI Zigbee request (Login or Logoff).
	 * <p>The implementation of this method should read the Zigbee node information from the request, and then 
	 * id, name and version must be obtained from the node.</p>
	 * <p>It should build and return the reply message with the following structure:</p>
	 * 
	 * <code>&lt;reply&gt;&lt;id&gt;[value]&lt;/id&gt;&lt;name&gt;[value]&lt;/name&gt;&lt;version&gt;[value]&lt;/version&gt;&lt;/reply&gt;</code>
	 * 
	 * <p>The id is a random number made by digObject for identification purposes, 
	 * the name and version are specific information from the connected module and must comply the following guidelines:</p>
	 * 
	 * <p>The name of the node cannot be over 20 characters and should use alphanumeric characters and dashes(-), 
	 * the first character must not be a dash.</p>
	 * 
	 * <p>The version cannot be over 8 characters long and should use alphanumeric characters and the full stop(.), 
	 * it should not include leading or trailing zeros.</p>
	 * 
	 * @param request The request object containing the request information.
	 * @return xml The Zigbee reply message to be sent to the server.
	 */
	String handleZigbeeRequest(String request);
	
	/**
	 * Notification of get setting request.
	 *
	 * @param group The group that contains the setting.
	 * @param name The name of the setting.
	 * @param index The index of the setting.
	 * @param element The element of the targeted setting
	 * 
	 * @return The current value of the setting.
	 */	
	String getSettingValue(String group, String name, int index, String element);

	/**
	 * Notification of set setting request.
	 *
	 * @param group The group that contains the setting.
	 * @param name The name of the setting.
	 * @param value The value to set.
	 * @param index The index of the setting.
	 * @param element The element of the targeted setting
	 * 
	 * @return The current value of the setting.
	 */
	String setSettingValue(String group, String name, String value, int index, String element);

	
	/**
	 * Returns the custom descriptors file of this RCI module.
	 * <p>This method can be implemented to define any extension descriptor for the <code>query_descriptor</code> command.</p>
	 * <p><b>NOTE:</b> The standard descriptor is already defined by the framework.</p>
	 * 
	 * <p><b>Example:</b></p>
	 * 
	 * <pre>
	 * <b>full_custom_extension.xml</b>
	 * </pre>
	 * 
	 * <pre>
	 * &lt;group name="My Setting Group" group_access="r"&gt;
	 * 	&lt;setting name="my_setting" type="string">value="My setting value default"&lt;/setting&gt;
	 * &lt;/group&gt;
	 * </pre>
	 * 
	 * @return The inputStream of the custom descriptor file.
	 * 
	 * @see java.io.InputStream
	 */
	InputStream getDescriptorFile();
}
