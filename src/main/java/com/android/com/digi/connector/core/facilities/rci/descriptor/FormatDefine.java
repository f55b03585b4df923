package com.android.com.digi.connector.core.facilities.rci.descriptor;

/**
 * A named format that descriptors and elements refer to with their format attribute.
 */
public class FormatDefine extends AbstractXMLElement {

	private String name;

	public FormatDefine(QueryDescriptor queryDescriptor) {
		super(queryDescriptor);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		String s = "<" + "format_define";
		if (name != null)
			s += " " + "name" + "='" + name + "'";
		s += " >";
		return s + childrenToString(this) + "</" + "format_define" + ">";
	}

	/**
	 * Writes the children of a node in the order that Descriptor uses, then its values.
	 */
	static String childrenToString(AbstractXMLElement node) {
		StringBuilder s = new StringBuilder();
		appendAll(s, node.getAttributes());
		appendAll(s, node.getElements());
		appendAll(s, node.getDescriptors());
		appendAll(s, node.getFormatDefines());
		appendAll(s, node.getConditionals());
		appendAll(s, node.getErrors());
		appendAll(s, node.getValues());
		return s.toString();
	}

	private static void appendAll(StringBuilder s, java.util.Vector children) {
		if (children != null)
			for (int i = 0; i < children.size(); i++)
				s.append(children.elementAt(i).toString());
	}
}
