package com.android.com.digi.connector.core.facilities.rci.descriptor;

/**
 * Element representation used in a query descriptor response.
 */
public class Element extends AbstractValidatableXMLElement implements DescriptorTypes {

	/** {@code access} attribute can contain a {@code READ_ONLY} access value. */
	public static final String READ_ONLY = "read_only";
	/** {@code access} attribute can contain a {@code READ_WRITE} access value. */
	public static final String READ_WRITE = "read_write";
	/** {@code access} attribute can contain a {@code WRITE_ONLY} access value. */
	public static final String WRITE_ONLY = "write_only";
	
	private String name;
	private String description;
	private String access;
	private String defValue;
	private String format;
	private String units;

	public Element(QueryDescriptor rds) {
		super(rds);
	}
	
	/**
	 * Builds a copy of el. When fd is given, fd's children become this element's children instead
	 * of el's, and el's format is not taken.
	 */
	public Element(Element el, FormatDefine fd) {
		super(el.getQueryDescriptor());
		/* Copy all attributes (except format attribute that should be overriden). */
		name = el.getName();
		description = el.getDescription();
		access = el.getAccess();
		defValue = el.getDefValue();
		units = el.getUnits();
		// Same parent as el, so the copy takes el's place in the tree.
		parent = el.getParent();
		// Without fd, el's child lists are not carried over. Type, min, max and value are not
		// copied in either case.
		if (fd == null)
			format = el.format;
		else {
			attributes = fd.getAttributes();
			values = fd.getValues();
			errors = fd.getErrors();
			elements = fd.getElements();
			
			// Re-point each child taken from fd to this element, so getParent on it now returns
			// this copy rather than fd.
			if (attributes != null) {
				for (int i=0; i < attributes.size(); i++) {
					((Attribute)attributes.elementAt(i)).setParent(this);
				}
			}
			
			if (values != null) {
				for (int i=0; i < values.size(); i++) {
					((Value)values.elementAt(i)).setParent(this);
				}
			}
			
			if (errors != null) {
				for (int i=0; i < errors.size(); i++) {
					((DescriptorError)errors.elementAt(i)).setParent(this);
				}
			}
			
			if (elements != null) {
				for (int i=0; i < elements.size(); i++) {
					((Element)elements.elementAt(i)).setParent(this);
				}
			}
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getAccess() {
		return access;
	}

	public void setAccess(String access) {
		this.access = access;
	}

	public String getDefValue() {
		return defValue;
	}

	public void setDefValue(String defValue) {
		this.defValue = defValue;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public String getUnits() {
		return units;
	}

	public void setUnits(String units) {
		this.units = units;
	}
	
	/**
	 * Returns whether the element is read only.
	 * 
	 * @return {@code true} if the element access is {@code READ_ONLY}, {@code false} otherwise.
	 */
	public boolean isReadOnly() {
		// A null access counts as neither read-only nor write-only, and the match is
		// case-sensitive.
		return getAccess() != null && getAccess().equals(READ_ONLY);
	}
	
	/**
	 * Returns whether the element is write only.
	 * 
	 * @return {@code true} if the element access is {@code WRITE_ONLY}, {@code false} otherwise.
	 */
	public boolean isWriteOnly() {
		return getAccess() != null && getAccess().equals(WRITE_ONLY);
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Attributes are written in a fixed order, with values placed between single quotes as is.
		// Nested attrs, values, elements and errors follow in that order.
		String elStr = "<" + "element";
		if (name != null) elStr += " " + "name"  + "='" + name + "'";
		if (type != null) elStr += " " + "type"       + "='" + type + "'";
		if (description != null) elStr += " " + "desc"       + "='" + description + "'";
		if (min != null) elStr += " " + "min"       + "='" + min + "'";
		if (max != null) elStr += " " + "max"       + "='" + max + "'";
		if (format != null) elStr += " " + "format"       + "='" + format + "'";
		if (access != null) elStr += " " + "access"        + "='" + access + "'";
		if (defValue != null) elStr += " " + "default"       + "='" + defValue + "'";
		if (units != null) elStr += " " + "units"       + "='" + units + "'";
		if (value != null) elStr += " " + "value"       + "='" + value + "'";
		
		elStr += " " + ">";
		if (attributes != null && attributes.size() > 0) {
			for (int i=0; i < attributes.size(); i++) {
				elStr += attributes.elementAt(i).toString();	
			}
		}
		if (values != null && values.size() > 0) {
			for (int i=0; i < values.size(); i++) {
				elStr += values.elementAt(i).toString();	
			}
		}
		if (elements != null && elements.size() > 0) {
			for (int i=0; i < elements.size(); i++) {
				elStr += elements.elementAt(i).toString();	
			}
		}
		if (errors != null && errors.size() > 0) {
			for (int i=0; i < errors.size(); i++) {
				elStr += errors.elementAt(i).toString();	
			}
		}
		elStr += "</" + "element" + ">";
		return elStr;
	}

}
