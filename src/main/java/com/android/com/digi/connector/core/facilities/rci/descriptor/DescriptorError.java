package com.android.com.digi.connector.core.facilities.rci.descriptor;

/**
 * This class represents the device command query descriptor error_descriptor
 * element.
 * 
 */
public class DescriptorError extends AbstractXMLElement {

	// Variables.
	private String id;
	private String description;

	/**
	 * Class constructor. Instantiates a new <code>DescriptorError</code> object
	 * with the given parameters.
	 * 
	 * @param queryDescriptor The QueryDescriptor of the DescriptorError.
	 * 
	 * @see DescriptorError
	 * @see QueryDescriptor
	 */
	public DescriptorError(QueryDescriptor queryDescriptor) {
		super(queryDescriptor);
	}

	/**
	 * Returns this error descriptor's id.
	 * 
	 * @return This error descriptor's id.
	 * 
	 * @see DescriptorError
	 */
	public String getId() {
		// getError compares this id with the requested one ignoring case. Numeric lookups pass the
		// number as decimal text.
		return id;
	}

	/**
	 * Configures this error descriptor's id.
	 * 
	 * @param id This error descriptor's id.
	 * 
	 * @see DescriptorError
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Returns this error descriptor's description.
	 * 
	 * @return This error descriptor's description.
	 * 
	 * @see DescriptorError
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Configures this error descriptor's description.
	 * 
	 * @param description This error descriptor's description.
	 * 
	 * @see DescriptorError
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Returns the string representation of the DescriptorError.
	 * 
	 * @return The string representation of the DescriptorError.
	 * 
	 * @see DescriptorError
	 */
	@Override
	public String toString() {
		String s = "<" + "error_descriptor";

		if (id != null)
			s += " " + "id" + "='" + id + "'";
		if (description != null)
			s += " " + "desc" + "='" + description + "'";

		// The tag is always self-closing, so children in the inherited lists are never written.
		// For example, id "3" and desc "busy" give <error_descriptor id='3' desc='busy' />.
		s += " />";

		return s;
	}
}
