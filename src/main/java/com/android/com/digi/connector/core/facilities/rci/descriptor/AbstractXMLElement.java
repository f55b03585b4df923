package com.android.com.digi.connector.core.facilities.rci.descriptor;

import com.android.com.digi.connector.core.facilities.rci.RCIRequestAttribute;
import com.android.com.digi.connector.core.utils.StringUtils;

import java.util.Vector;

/**
 * This class is meant to be the generic representation of an XML Element. All
 * XML Elements in a Query Descriptor must extend from this class.
 * 
 */
public abstract class AbstractXMLElement {

	// Variables.
	protected AbstractXMLElement parent;
	/**
	 * May be null; getDescriptor then resolves formats by searching this element's own subtree
	 * instead.
	 */
	protected QueryDescriptor queryDescriptor;

	/**
	 * Each child list stays null until its first add. The getters then return null rather than an
	 * empty Vector, and every lookup checks for null first.
	 */
	protected Vector elements;
	protected Vector conditionals;
	protected Vector attributes;
	protected Vector errors;
	protected Vector values;
	protected Vector descriptors;
	protected Vector formatDefines;

	/**
	 * Class constructor. Instantiates a new <code>AbstractXMLElement</code>
	 * object with the given parameters.
	 * 
	 * @param queryDescriptor
	 *            queryDescriptor of the XMLelement
	 * 
	 * @see AbstractXMLElement
	 */
	public AbstractXMLElement(QueryDescriptor queryDescriptor) {
		this.queryDescriptor = queryDescriptor;
	}

	/**
	 * Returns the queryDescriptor used when creating the object.
	 * 
	 * @return The queryDescriptor used when creating the object.
	 * 
	 * @see AbstractXMLElement
	 * @see QueryDescriptor
	 */
	public QueryDescriptor getQueryDescriptor() {
		return queryDescriptor;
	}

	/**
	 * Returns this element's parent.
	 * 
	 * @return This element's parent.
	 * 
	 * @see AbstractXMLElement
	 */
	public AbstractXMLElement getParent() {
		return parent;
	}

	/**
	 * Configures this element's parent.
	 * 
	 * @param parent This element's parent.
	 * 
	 * @see AbstractXMLElement
	 */
	public void setParent(AbstractXMLElement parent) {
		this.parent = parent;
	}

	/**
	 * Returns this element's list of elements.
	 * 
	 * @return This element's list of elements.
	 * 
	 * @see AbstractXMLElement
	 * @see Element
	 */
	public Vector getElements() {
		return elements;
	}

	/**
	 * Adds an element to this element's list of elements.
	 * 
	 * @param element New element to add.
	 * 
	 * @see AbstractXMLElement
	 * @see Element
	 */
	public void addElement(Element element) {
		if (elements == null)
			elements = new Vector();

		// Adding reparents the child. A child added under two elements reports only the last one
		// as its parent, though both lists hold it.
		element.setParent(this);
		elements.addElement(element);
	}

	/**
	 * Returns the <code>Element</code> with the given name.
	 */
	public Element getElement(String name) {
		if (elements == null)
			return null;

		for (int i = 0; i < elements.size(); i++){
			Element element = (Element) elements.elementAt(i);

			// Names match ignoring case and the first match wins, so a later child with the same
			// name is never returned.
			if (StringUtils.equalsIgnoreCase(element.getName(), name))
				return element;
		}

		return null;
	}

	/**
	 * Returns this element's list of conditionals.
	 * 
	 * @return This element's list of conditionals.
	 * 
	 * @see AbstractXMLElement
	 * @see Conditional
	 */
	public Vector getConditionals() {
		return conditionals;
	}

	/**
	 * Adds a conditional to this element's list of conditionals.
	 * 
	 * @param conditional New conditional to add.
	 * 
	 * @see AbstractXMLElement
	 * @see Conditional
	 */
	public void addConditional(Conditional conditional) {
		if (conditionals == null)
			conditionals = new Vector();

		conditional.setParent(this);
		conditionals.addElement(conditional);
	}

	/**
	 * Returns the <code>Conditional</code> with the given name.
	 */
	public Conditional getConditional(String name) {
		return getConditional(name, null);
	}

	/**
	 * Returns the <code>Conditional</code> with the given name and value.
	 */
	public Conditional getConditional(String name, String value) {
		if(conditionals == null)
			return null;

		for (int i = 0; i < conditionals.size(); i++){
			Conditional conditional = (Conditional) conditionals.elementAt(i);

			if(StringUtils.equalsIgnoreCase(conditional.getName(), name)){
				// A null value matches on name alone. Otherwise a name match with a different
				// value is skipped and the scan goes on, so several conditionals may share a name.
				if(value == null)
					return conditional;
				else if(value != null && StringUtils.equalsIgnoreCase(conditional.getValue(), value))
					return conditional;
	        }
        }

		return null;
	}

	/**
	 * Returns this element's list of attributes.
	 * 
	 * @return This element's list of attributes.
	 * 
	 * @see AbstractXMLElement
	 * @see Attribute
	 */
	public Vector getAttributes() {
		return attributes;
	}

	/**
	 * Adds an attribute to this element's list of attributes.
	 * 
	 * @param attribute New attribute to add.
	 * 
	 * @see AbstractXMLElement
	 * @see Attribute
	 */
	public void addAttribute(Attribute attribute) {
		if(attributes == null)
			attributes = new Vector();

		attribute.setParent(this);
		attributes.addElement(attribute);
	}

	/**
	 * Returns the <code>Attribute</code> with the given name.
	 */
	public Attribute getAttribute(String name) {
		if(attributes == null)
			return null;

		for(int i = 0; i < attributes.size(); i++){
			Attribute attribute = (Attribute) attributes.elementAt(i);

			if(StringUtils.equalsIgnoreCase(attribute.getName(), name))
				return attribute;
        }

		return null;
	}

	/**
	 * Returns this element's list of errors.
	 * 
	 * @return This element's list of errors.
	 * 
	 * @see AbstractXMLElement
	 * @see DescriptorError
	 */
	public Vector getErrors() {
		return errors;
	}

	/**
	 * Adds an error to this element's list of errors.
	 * 
	 * @param error New error to add.
	 * 
	 * @see AbstractXMLElement
	 * @see DescriptorError
	 */
	public void addError(DescriptorError error) {
		if(errors == null)
			errors = new Vector();

		error.setParent(this);
		errors.addElement(error);
	}

	/**
	 * Returns the <code>DescriptorError</code> with the given id.
	 */
	public DescriptorError getError(String id) {
		if(errors == null)
			return null;

		for(int i = 0; i < errors.size(); i++){
			DescriptorError error = (DescriptorError) errors.elementAt(i);

			if(StringUtils.equalsIgnoreCase(error.getId(), id))
				return error;
        }

		return null;
	}

	/**
	 * Returns the <code>DescriptorError</code> with the given id.
	 */
	public DescriptorError getError(int id) {
		// The number is looked up as its decimal text, so 7 finds an error whose id is "7" but not
		// one whose id is "07".
		return(getError("" + id));
	}

	/**
	 * Returns this element's list of descriptors.
	 * 
	 * @return This element's list of descriptors.
	 * 
	 * @see AbstractXMLElement
	 * @see Descriptor
	 */
	public Vector getDescriptors() {
		return descriptors;
	}

	/**
	 * Adds a descriptor to this element's list of descriptors.
	 * 
	 * @param descriptor New descriptor to add.
	 * 
	 * @see AbstractXMLElement
	 * @see Descriptor
	 */
	public void addDescriptor(Descriptor descriptor) {
		if(descriptors == null)
			descriptors = new Vector();

		descriptor.setParent(this);
		descriptors.addElement(descriptor);
	}

	/**
	 * Returns the <code>Descriptor</code> with the given element.
	 */
	public Descriptor getDescriptor(String element) {
		if(descriptors == null)
			return null;

		for (int i = 0; i < descriptors.size(); i++){
			Descriptor descriptor = (Descriptor) descriptors.elementAt(i);

			if(StringUtils.equalsIgnoreCase(descriptor.getElement(), element)){
				// A descriptor with a format is returned as a new Descriptor that takes its
				// children from the resolved format define, and the stored one is left as it is.
				// The format define comes from the query descriptor when there is one, else from
				// this element's own subtree. Each call builds a fresh copy.
				if (descriptor.getFormat() != null){
					if(queryDescriptor == null)
						descriptor = new Descriptor(descriptor, findFormatDefine(descriptor.getFormat()));
					else
						descriptor = new Descriptor(descriptor, queryDescriptor.findFormatDefine(descriptor.getFormat()));
				}

				return descriptor;
			}
        }

		return null;
	}

	/**
	 * Returns the <code>Descriptor</code> with the given element and attribute.
	 */
	public Descriptor getDescriptor(String element, RCIRequestAttribute attribute) {
		if(descriptors == null)
			return null;

		for (int i = 0; i < descriptors.size(); i++) {
			Descriptor descriptor = (Descriptor) descriptors.elementAt(i);

			// The attribute argument must not be null. A descriptor matches only if it has an
			// attribute of that name whose value is non-null and equal, ignoring case, to the
			// request's value, so a null request value never matches.
			if(StringUtils.equalsIgnoreCase(descriptor.getElement(), element) 
			&& descriptor.hasAttribute(attribute.getName()) 
			&& descriptor.getAttribute(attribute.getName()).getValue() != null 
			&& descriptor.getAttribute(attribute.getName()).getValue().equalsIgnoreCase(attribute.getValue())){				
				// Format expansion works as in getDescriptor(String).
				if (descriptor.getFormat() != null){
					if(queryDescriptor == null)
						descriptor = new Descriptor(descriptor, findFormatDefine(descriptor.getFormat()));
					else
						descriptor = new Descriptor(descriptor, queryDescriptor.findFormatDefine(descriptor.getFormat()));
				}
				return descriptor;
			}
        }

		return null;
	}

	/**
	 * Returns this element's list of format defines.
	 * 
	 * @return This element's list of format defines.
	 * 
	 * @see AbstractXMLElement
	 * @see FormatDefine
	 */
	public Vector getFormatDefines() {
		return formatDefines;
	}

	/**
	 * Adds a format define to this element's list of format defines.
	 * 
	 * @param formatDefine New format define to add.
	 * 
	 * @see AbstractXMLElement
	 * @see FormatDefine
	 */
	public void addFormatDefine(FormatDefine formatDefine) {
		if(formatDefines == null)
			formatDefines = new Vector();

		formatDefine.setParent(this);
		formatDefines.addElement(formatDefine);
	}

	/**
	 * Returns the <code>FormatDefine</code> with the given name.
	 */
	public FormatDefine getFormatDefine(String name) {
		if(formatDefines == null)
			return null;

		for (int i = 0; i < formatDefines.size(); i++){
			FormatDefine formatDefine = (FormatDefine) formatDefines.elementAt(i);

			if(StringUtils.equalsIgnoreCase(formatDefine.getName(), name))
				return formatDefine;
        }

		return null;
	}

	/**
	 * Returns this element's list of values.
	 * 
	 * @return This element's list of values.
	 * 
	 * @see AbstractXMLElement
	 * @see Value
	 */
	public Vector getValues(){
		return values;
	}

	/**
	 * Adds a value to this element's list of values.
	 * 
	 * @param value New value to add.
	 * 
	 * @see AbstractXMLElement
	 * @see Value
	 */
	public void addValue(Value value){
		if(values == null)
			values = new Vector();

		value.setParent(this);
		values.addElement(value);
	}

	/**
	 * Returns the <code>Value</code> with the given value.
	 */
	public Value getValue(String value){
		if(values == null)
			return null;

		for (int i = 0; i < values.size(); i++){
			Value v = (Value) values.elementAt(i);

			if(StringUtils.equalsIgnoreCase(v.getValue(), value))
				return v;
        }

		return null;
	}

	/**
	 * Returns the abstract XML element with the given name gotten from the different structures, descriptors, elements, values,
	 * like, format defines, conditionals, etc.
	 */
	public AbstractXMLElement getChild(String name){
		// Looking for descriptors first, they have formats.
		if(descriptors != null){
			// Descriptors are searched first, then elements, format defines, values, conditionals
			// and errors. The first kind holding a match wins, so a descriptor hides an element of
			// the same name.
			Descriptor descriptor = getDescriptor(name);

			if(descriptor != null){
				// getDescriptor has already expanded a format it could resolve; without a query
				// descriptor there is nowhere else to look.
				if (descriptor.getFormat() != null && queryDescriptor != null)
					descriptor = new Descriptor(descriptor, queryDescriptor.findFormatDefine(descriptor.getFormat()));

				return descriptor;
			}
		}

		// Looking for elements.
		if(elements != null){
			Element element = getElement(name);

			if(element != null)
				return element;
		}

		// Looking for formats.
		if(formatDefines != null){
			FormatDefine formatDefine = getFormatDefine(name);

			if(formatDefine != null)
				return formatDefine;
		}

		// Looking for attributes as formats.
		if(attributes != null){
			FormatDefine formatDefine = getFormatDefine(name);

			if(formatDefine != null)
				return formatDefine;
		}

		// Looking for values.
		if(values != null){
			// Values match on their value text, not on a name.
			Value value = getValue(name);

			if(value != null)
				return value;
		}

		// Looking for conditionals.
		if(conditionals != null){
			Conditional conditional = getConditional(name);

			if(conditional != null)
				return conditional;
		}

		// Looking for errors.
		if(errors != null){
			// Errors are matched by id, so here the name is compared with error ids.
			DescriptorError error = getError(name);

			if(error != null)
				return error;
		}

		// Return null if children not found.
		return null;
	}

	/**
	 * Returns the <code>FormatDefine</code> with the given name recursively.
	 */
	public FormatDefine findFormatDefine(String name) {
		// 1. Verify if this element's format define is the one.
		if(getFormatDefine(name) != null)
			return(getFormatDefine(name));
		// 2. Search in sub format defines children.
		if (formatDefines != null){
			// Children are tried in this order: format defines, then descriptors, then
			// conditionals, and the first non-null result wins. Elements, attributes and values
			// are never descended into here.
			for(int i = 0; i < formatDefines.size(); i++) {
				FormatDefine childFormatDefine = (FormatDefine) formatDefines.elementAt(i);
				FormatDefine formatDefine = childFormatDefine.findFormatDefine(name);

				if (formatDefine != null)
					return formatDefine;
			}
		}

		// 3. Search in sub descriptors children.
		if (descriptors != null){
			for(int i = 0; i < descriptors.size(); i++) {
				Descriptor childDescriptor = (Descriptor) descriptors.elementAt(i);
				FormatDefine formatDefine = childDescriptor.findFormatDefine(name);

				if (formatDefine != null)
					return formatDefine;
			}
		}

		// 4. Search in sub conditionals children.
		if (conditionals != null){
			for(int i = 0; i < conditionals.size(); i++) {
				Conditional childConditional = (Conditional) conditionals.elementAt(i);
				FormatDefine formatDefine = childConditional.findFormatDefine(name);

				if (formatDefine != null)
					return formatDefine;
			}
		}

		// 5. No FormatDefine found with the given name.
		return null;
	}

	/**
	 * Returns the <code>Descriptor</code> with the given name recursively.
	 */
	public Descriptor findDescriptor(String element) {
		// 1. Verify if this element's descriptor is the one, else search in sub descriptors children.
		if(getDescriptor(element) != null)
			return(getDescriptor(element));
		// Own descriptors are tried before any recursion, and nested descriptors before format
		// defines and conditionals. Matches at each level come from getDescriptor, so a descriptor
		// with a format comes back expanded.
		if (descriptors != null){
			for(int i = 0; i < descriptors.size(); i++) {
				Descriptor childDescriptor = (Descriptor) descriptors.elementAt(i);
				Descriptor descriptor = childDescriptor.findDescriptor(element);

				if (descriptor != null)
					return descriptor;
			}
		}

		// 2. Search in sub format defines children.
		if (formatDefines != null){
			for(int i = 0; i < formatDefines.size(); i++) {
				FormatDefine childFormatDefine = (FormatDefine) formatDefines.elementAt(i);
				Descriptor descriptor = childFormatDefine.findDescriptor(element);

				if (descriptor != null)
					return descriptor;
			}
		}

		// 3. Search in sub conditionals children.
		if (conditionals != null){
			for(int i = 0; i < conditionals.size(); i++) {
				Conditional childConditional = (Conditional) conditionals.elementAt(i);
				Descriptor descriptor = childConditional.findDescriptor(element);

				if (descriptor != null)
					return descriptor;
			}
		}

		// 4. No Descriptor found with the given name.
		return null;
	}

	/**
	 * Returns the <code>Descriptor</code> with the given name recursively.
	 */
	public Descriptor findDescriptor(String element, RCIRequestAttribute attribute) {
		// 1. Verify if this element's descriptor is the one, else search in sub descriptors children.
		if(getDescriptor(element, attribute) != null)
			return(getDescriptor(element, attribute));
		// Same search order as findDescriptor(String), with the attribute filter of
		// getDescriptor(String, RCIRequestAttribute) applied at each level.
		if (descriptors != null){
			for(int i = 0; i < descriptors.size(); i++) {
				Descriptor childDescriptor = (Descriptor) descriptors.elementAt(i);
				Descriptor descriptor = childDescriptor.findDescriptor(element, attribute);

				if (descriptor != null)
					return descriptor;
			}
		}

		// 2. Search in sub format defines children.
		if (formatDefines != null){
			for(int i = 0; i < formatDefines.size(); i++) {
				FormatDefine childFormatDefine = (FormatDefine) formatDefines.elementAt(i);
				Descriptor descriptor = childFormatDefine.findDescriptor(element, attribute);

				if (descriptor != null)
					return descriptor;
			}
		}

		// 3. Search in sub conditionals children.
		if (conditionals != null){
			for(int i = 0; i < conditionals.size(); i++) {
				Conditional childConditional = (Conditional) conditionals.elementAt(i);
				Descriptor descriptor = childConditional.findDescriptor(element, attribute);

				if (descriptor != null)
					return descriptor;
			}
		}

		// 4. No Descriptor found with the given name.
		return null;
	}

	/**
	 * Returns a value indicating if this element has the attribute with the
	 * given name.
	 * 
	 * @param name Name of the attribute to search for.
	 * 
	 * @return {@code true} if the element has an attribute with the given name,
	 *         {@code false} otherwise.
	 */
	public boolean hasAttribute(String name) {
		return (getAttribute(name) != null);
	}
}
