package com.android.com.digi.connector.core.facilities.rci.descriptor;

/**
 * This class represents the device command query descriptor descriptor element.
 * 
 */
public class Descriptor extends AbstractXMLElement {

	// Variables.
	private String format;
	private String element;
	private String description;
	private String descriptorAvailable;
	private String access;

	/**
	 * Class constructor. Instantiates a new <code>Descriptor</code> object with
	 * the given parameters.
	 * 
	 * @param queryDescriptor the QueryDescriptor of the Descriptor.
	 * 
	 * @see Descriptor
	 * @see QueryDescriptor
	 */
	public Descriptor(QueryDescriptor queryDescriptor) {
		super(queryDescriptor);
	}

	/**
	 * Class constructor. Instantiates a new <code>Descriptor</code> object with
	 * the given parameters.
	 * 
	 * @param descriptor The Descriptor element where the child's info will be extracted.
	 * @param formatDefine The format define to extract the attributes, descriptors, elements, conditionals and format defines from.
	 * 
	 * @see Descriptor
	 */
	public Descriptor(Descriptor descriptor, FormatDefine formatDefine) {
		// Builds an expanded copy of a descriptor, copying the scalar fields and the parent. With
		// no format define the format name is kept, so the copy still reads as unresolved. With
		// one, format stays null and the children come from the format define instead of the
		// original. Errors and values are never copied.
		super(descriptor.getQueryDescriptor());
		element = descriptor.getElement();
		description = descriptor.getDescription();
		descriptorAvailable = descriptor.getDescAvailable();
		access = descriptor.getAccess();
		parent = descriptor.getParent();

		if(formatDefine == null)
			format = descriptor.format;
		else{
			// These are the format define's own Vector objects, not copies. Adding a child to this
			// descriptor also adds it to the format define. The loops below reparent the shared
			// children to this copy, so they report the most recently built copy as their parent.
			attributes = formatDefine.getAttributes();
			conditionals = formatDefine.getConditionals();
			descriptors = formatDefine.getDescriptors();
			elements = formatDefine.getElements();
			formatDefines = formatDefine.getFormatDefines();

			if (attributes != null) {
				for (int i = 0; i < attributes.size(); i++)
					((Attribute) attributes.elementAt(i)).setParent(this);
			}

			if (conditionals != null) {
				for (int i = 0; i < conditionals.size(); i++)
					((Conditional) conditionals.elementAt(i)).setParent(this);
			}

			if (descriptors != null) {
				for (int i = 0; i < descriptors.size(); i++)
					((Descriptor) descriptors.elementAt(i)).setParent(this);
			}

			if (elements != null) {
				for (int i = 0; i < elements.size(); i++)
					((Element) elements.elementAt(i)).setParent(this);
			}

			if (formatDefines != null) {
				for (int i = 0; i < formatDefines.size(); i++)
					((FormatDefine) formatDefines.elementAt(i)).setParent(this);
			}
		}
	}

	/**
	 * Returns this descriptor's format.
	 * 
	 * @return This descriptor's format.
	 * 
	 * @see Descriptor
	 */
	public String getFormat() {
		return format;
	}

	/**
	 * Configures this descriptor's format.
	 * 
	 * @param format This descriptor's format.
	 * 
	 * @see Descriptor
	 */
	public void setFormat(String format) {
		this.format = format;
	}

	/**
	 * Returns this descriptor's element.
	 * 
	 * @return This descriptor's element.
	 * 
	 * @see Descriptor
	 */
	public String getElement() {
		return element;
	}

	/**
	 * Configures this descriptor's element.
	 * 
	 * @param element This descriptor's element.
	 * 
	 * @see Descriptor
	 */
	public void setElement(String element) {
		this.element = element;
	}

	/**
	 * Returns this descriptor's description.
	 * 
	 * @return This descriptor's description.
	 * 
	 * @see Descriptor
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Configures this descriptor's description.
	 * 
	 * @param description This descriptor's description.
	 * 
	 * @see Descriptor
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Returns this descriptor's descriptor available.
	 * 
	 * @return This descriptor's descriptor available.
	 * 
	 * @see Descriptor
	 */
	public String getDescAvailable() {
		return descriptorAvailable;
	}

	/**
	 * Configures this descriptor's descriptor available.
	 * 
	 * @param descriptorAvailable This descriptor's descriptor available.
	 * 
	 * @see Descriptor
	 */
	public void setDescAvailable(String descriptorAvailable) {
		this.descriptorAvailable = descriptorAvailable;
	}

	/**
	 * Returns this descriptor's access.
	 * 
	 * @return This descriptor's access.
	 * 
	 * @see Descriptor
	 */
	public String getAccess() {
		return access;
	}

	/**
	 * Configures this descriptor's access.
	 * 
	 * @param access This descriptor's access.
	 * 
	 * @see Descriptor
	 */
	public void setAccess(String access) {
		this.access = access;
	}

	/**
	 * Returns the string representation of the Descriptor.
	 * 
	 * @return The string representation of the Descriptor.
	 * 
	 * @see Descriptor
	 */
	@Override
	public String toString() {
		// Children are written as attributes, elements, descriptors, format defines, conditionals,
		// then errors, and values are not written. For example, element "port" with access "rw"
		// gives <descriptor element='port' access='rw' >...</descriptor>.
		String s = "<" + "descriptor";

		if (element != null)
			s += " " + "element" + "='" + element + "'";
		if (description != null)
			s += " " + "desc" + "='" + description + "'";
		if (descriptorAvailable != null)
			s += " " + "dscr_avail" + "='" + descriptorAvailable + "'";
		if (format != null)
			s += " " + "format" + "='" + format + "'";
		if (access != null)
			s += " " + "access" + "='" + access + "'";

		s += " >";

		if (attributes != null && attributes.size() > 0)
			for (int i = 0; i < attributes.size(); i++)
				s += attributes.elementAt(i).toString();
		if (elements != null && elements.size() > 0)
			for (int i = 0; i < elements.size(); i++)
				s += elements.elementAt(i).toString();
		if (descriptors != null && descriptors.size() > 0)
			for (int i = 0; i < descriptors.size(); i++)
				s += descriptors.elementAt(i).toString();
		if (formatDefines != null && formatDefines.size() > 0)
			for (int i = 0; i < formatDefines.size(); i++)
				s += formatDefines.elementAt(i).toString();
		if (conditionals != null && conditionals.size() > 0)
			for (int i = 0; i < conditionals.size(); i++)
				s += conditionals.elementAt(i).toString();
		if (errors != null && errors.size() > 0)
			for (int i = 0; i < errors.size(); i++)
				s += errors.elementAt(i).toString();

		s += "</" + "descriptor" + ">";

		return s;
	}
}
