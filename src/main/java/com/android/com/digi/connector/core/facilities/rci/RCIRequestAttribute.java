package com.android.com.digi.connector.core.facilities.rci;

/**
 * An attribute of an element of an RCI request.
 */
public class RCIRequestAttribute {

	private final String name;
	private final String value;

	public RCIRequestAttribute(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
