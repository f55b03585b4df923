/*
 * Holds a conditional element's name, value and type and writes it back as XML. toString emits
 * only the attributes that are set, then the children through FormatDefine.childrenToString. For
 * example, name "mode" and value "on" give "<conditional name='mode' value='on' >" followed by the
 * children.
 */
package com.android.com.digi.connector.core.facilities.rci.descriptor;

/**
 * A part of a descriptor that applies when a setting has a given value.
 */
public class Conditional extends AbstractXMLElement {

	private String name;
	private String value;
	private String type;

	public Conditional(QueryDescriptor queryDescriptor) {
		super(queryDescriptor);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public String toString() {
		String s = "<" + "conditional";
		if (name != null)
			s += " " + "name" + "='" + name + "'";
		if (value != null)
			s += " " + "value" + "='" + value + "'";
		if (type != null)
			s += " " + "type" + "='" + type + "'";
		s += " >";
		// Children follow in a fixed order: attributes, elements, descriptors, format defines,
		// conditionals, errors, then values.
		return s + FormatDefine.childrenToString(this) + "</" + "conditional" + ">";
	}
}
