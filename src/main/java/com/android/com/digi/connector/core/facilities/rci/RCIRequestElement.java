/*
 * A node of the tree that RCIRequest builds while parsing. Each element knows its parent, and
 * creating one with a parent adds it to that parent's child list, so construction alone builds the
 * tree. The parser adds attributes and text through the package-private methods. getValue and
 * toString read them back, with toString writing the whole subtree as escaped XML.
 */
package com.android.com.digi.connector.core.facilities.rci;

import java.util.Vector;

/**
 * An element of a parsed RCI request, with its attributes, text and child elements.
 */
public class RCIRequestElement {

	private final String name;
	private final RCIRequestElement parent;
	private final Vector elements = new Vector();
	private final Vector attributes = new Vector();
	private final StringBuilder text = new StringBuilder();

	/**
	 * Children are kept in creation order, which is document order when the parser builds them.
	 */
	public RCIRequestElement(String name, RCIRequestElement parent) {
		this.name = name;
		this.parent = parent;
		if (parent != null)
			parent.elements.addElement(this);
	}

	public String getName() {
		return name;
	}

	/**
	 * Returns the element's text, without leading and trailing white space.
	 */
	public String getValue() {
		// Text of "\n  on\n" gives "on".
		return text.toString().trim();
	}

	void appendText(String s) {
		text.append(s);
	}

	void addAttribute(RCIRequestAttribute attribute) {
		attributes.addElement(attribute);
	}

	public RCIRequestElement getParent() {
		return parent;
	}

	public Vector getElements() {
		return elements;
	}

	public boolean hasElements() {
		return !elements.isEmpty();
	}

	public Vector getAttributes() {
		return attributes;
	}

	public boolean hasAttributes() {
		return !attributes.isEmpty();
	}

	public boolean hasAttribute(String name) {
		return getAttributeValue(name) != null;
	}

	/**
	 * The first match wins and names compare case-sensitively; null means absent, which
	 * hasAttribute relies on.
	 */
	public String getAttributeValue(String name) {
		for (int i = 0; i < attributes.size(); i++) {
			RCIRequestAttribute attribute = (RCIRequestAttribute)attributes.elementAt(i);
			if (attribute.getName().equals(name))
				return attribute.getValue();
		}
		return null;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("<").append(name);
		for (int i = 0; i < attributes.size(); i++) {
			RCIRequestAttribute attribute = (RCIRequestAttribute)attributes.elementAt(i);
			// Attribute values get &, < and > escaped and double quotes written as &quot;, so a"b
			// becomes a&quot;b.
			sb.append(' ').append(attribute.getName()).append("=\"").append(escape(attribute.getValue()).replace("\"", "&quot;")).append('"');
		}
		// The element's own text is written before all of its children, so text that stood between
		// children comes out in front of them.
		sb.append('>').append(escape(getValue()));
		for (int i = 0; i < elements.size(); i++)
			sb.append(elements.elementAt(i).toString());
		return sb.append("</").append(name).append('>').toString();
	}

	private static String escape(String s) {
		// & is replaced first so that the ampersands of the later entities are not escaped a
		// second time.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
