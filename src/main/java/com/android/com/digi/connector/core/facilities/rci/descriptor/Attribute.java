package com.android.com.digi.connector.core.facilities.rci.descriptor;

/**
 * This class represents the device command query descriptor attribute element.
 * 
 */
public class Attribute extends AbstractValidatableXMLElement {

	// Variables.
	private String name;
	private String description;
	private String defValue;

	/**
	 * Class constructor. Instantiates a new <code>Attribute</code> object with
	 * the given parameters.
	 * 
	 * @param queryDescriptor The QueryDescriptor of the Attribute.
	 * 
	 * @see Attribute
	 * @see QueryDescriptor
	 */
	public Attribute(QueryDescriptor queryDescriptor) {
		super(queryDescriptor);
	}

	/**
	 * Returns this attribute's name.
	 * 
	 * @return This attribute's name.
	 * 
	 * @see Attribute
	 */
	public String getName() {
		return name;
	}

	/**
	 * Configures this attribute's name.
	 * 
	 * @param name This attribute's name.
	 * 
	 * @see Attribute
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns this attribute's description.
	 * 
	 * @return This attribute's description.
	 * 
	 * @see Attribute
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Configures this attribute's description.
	 * 
	 * @param description This attribute's description.
	 * 
	 * @see Attribute
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Returns this attribute's default value.
	 * 
	 * @return This attribute's default value.
	 * 
	 * @see Attribute
	 */
	public String getDefValue() {
		return defValue;
	}

	/**
	 * Configures this attribute's default value.
	 * 
	 * @param defValue This attribute's default value.
	 * 
	 * @see Attribute
	 */
	public void setDefValue(String defValue) {
		this.defValue = defValue;
	}

	/**
	 * Returns the string representation of the Attribute.
	 * 
	 * @return The string representation of the Attribute.
	 * 
	 * @see Attribute
	 */
	@Override
	public String toString() {
		// The tag is built by plain concatenation, and values are inserted as they are, with no
		// escaping of quotes or angle brackets. For example, name "speed" and default "10" give
		// <attr name='speed' default='10' >...</attr>.
		String s = "<" + "attr";

		if (name != null)
			s += " " + "name" + "='" + name + "'";
		if (description != null)
			s += " " + "desc" + "='" + description + "'";
		if (defValue != null)
			s += " " + "default" + "='" + defValue + "'";
		// type, min, max and value are inherited fields and appear only when non-null.
		if (type != null)
			s += " " + "type" + "='" + type + "'";
		if (min != null)
			s += " " + "min" + "='" + min + "'";
		if (max != null)
			s += " " + "max" + "='" + max + "'";
		if (value != null)
			s += " " + "value" + "='" + value + "'";

		s += " >";

		// Children are written as values, elements, descriptors, conditionals, then errors.
		// Attributes and format defines held by an attribute are not written.
		if (values != null && values.size() > 0)
			for (int i = 0; i < values.size(); i++)
				s += values.elementAt(i).toString();
		if (elements != null && elements.size() > 0)
			for (int i = 0; i < elements.size(); i++)
				s += elements.elementAt(i).toString();
		if (descriptors != null && descriptors.size() > 0)
			for (int i = 0; i < descriptors.size(); i++)
				s += descriptors.elementAt(i).toString();
		if (conditionals != null && conditionals.size() > 0)
			for (int i = 0; i < conditionals.size(); i++)
				s += conditionals.elementAt(i).toString();
		if (errors != null && errors.size() > 0)
			for (int i = 0; i < errors.size(); i++)
				s += errors.elementAt(i).toString();

		s += "</" + "attr" + ">";

		return s;
	}
}
