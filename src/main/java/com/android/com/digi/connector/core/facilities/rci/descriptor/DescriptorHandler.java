package com.android.com.digi.connector.core.facilities.rci.descriptor;

import com.android.com.digi.connector.core.facilities.rci.RCIConstants;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Query Descriptor xml parser.
 */
public class DescriptorHandler extends DefaultHandler implements RCIConstants {
	
	/**
	 * Root of the parsed tree. It stays null until the first query_descriptor start tag, and only
	 * that first tag creates it.
	 */
	private QueryDescriptor queryDescriptor = null;
	/**
	 * Node that the next child element is attached to. Each start tag makes the new node active,
	 * and each end tag moves back to its parent.
	 */
	private AbstractXMLElement activeXMLElement = null;

	/**
	 * This class is not meant to be instantiated.
	 */
	private DescriptorHandler() {}
	
	/**
	 * Parses the Query Descriptor response to obtain the corresponding
	 * {@code QueryDescriptor} object.
	 * 
	 * @param rds Query Descriptor file streamed from the response.
	 * 
	 * @return A {@code QueryDescriptor} object parsed from the given information.
	 * 
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws IOException
	 */
	public static QueryDescriptor parseDescriptorFile(InputStream rds) 
			throws ParserConfigurationException, SAXException, IOException {
		// Each call gets a new factory, so the entity settings below apply only to this parse.
		SAXParserFactory spf = SAXParserFactory.newInstance();
		// Do not resolve external entities from the received document.
		spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		SAXParser sp = spf.newSAXParser();
		// Parse state lives in instance fields, so each call uses its own handler. Sharing one
		// handler across parses would mix their trees.
		DescriptorHandler descHandler = new DescriptorHandler();
		sp.parse(rds, descHandler);
		// Null when the stream contained no query_descriptor element.
		return descHandler.getQueryDescriptor();
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	@Override
	public void startElement(String uri, String localName, String qName,
	        Attributes attributes) throws SAXException {
		// A repeated query_descriptor tag creates no second root and leaves the active node
		// unchanged.
		if (qName.equals("query_descriptor")) {
			if (queryDescriptor == null) {
				queryDescriptor = new QueryDescriptor();
				activeXMLElement = queryDescriptor;
			}
		} else if (qName.equals("do_command")) {
			// Every child node is built with the root, which is still null if no query_descriptor
			// tag has been seen yet.
			DoCommand doCommand = new DoCommand(queryDescriptor);
			fillDoCommandAttributes(doCommand, attributes);
			// do_command is attached only directly under the root. Anywhere else it is built but
			// left out of the tree.
			if (activeXMLElement instanceof QueryDescriptor)
				((QueryDescriptor)activeXMLElement).addDoCommand(doCommand);
			activeXMLElement = doCommand;
		} else if (qName.equals("descriptor")) {
			Descriptor descriptor = new Descriptor(queryDescriptor);
			fillDescriptorAttributes(descriptor, attributes);
			// A descriptor can sit under the root, another descriptor, format_define, attr, value,
			// conditional or do_command. Under any other parent it is built but not attached.
			if (activeXMLElement instanceof QueryDescriptor) {
				((QueryDescriptor)activeXMLElement).addDescriptor(descriptor);
			} else if (activeXMLElement instanceof Descriptor) {
				((Descriptor)activeXMLElement).addDescriptor(descriptor);
			} else if (activeXMLElement instanceof FormatDefine) {
				((FormatDefine)activeXMLElement).addDescriptor(descriptor);
			} else if (activeXMLElement instanceof Attribute) {
				((Attribute)activeXMLElement).addDescriptor(descriptor);
			} else if (activeXMLElement instanceof Value) {
				((Value)activeXMLElement).addDescriptor(descriptor);
			} else if (activeXMLElement instanceof Conditional) {
				((Conditional)activeXMLElement).addDescriptor(descriptor);
			} else if (activeXMLElement instanceof DoCommand) {
				((DoCommand)activeXMLElement).addDescriptor(descriptor);
			}
			// The new node becomes active even when it was not attached, so its own children still
			// nest inside it.
			activeXMLElement = descriptor;
		} else if (qName.equals("attr")) {
			Attribute attribute = new Attribute(queryDescriptor);
			fillAttributeAttributes(attribute, attributes);
			// attr is accepted under descriptor, element, format_define and conditional.
			if (activeXMLElement instanceof Descriptor) {
				((Descriptor)activeXMLElement).addAttribute(attribute);
			} else if (activeXMLElement instanceof Element) {
				((Element)activeXMLElement).addAttribute(attribute);
			} else if (activeXMLElement instanceof FormatDefine) {
				((FormatDefine)activeXMLElement).addAttribute(attribute);
			} else if (activeXMLElement instanceof Conditional) {
				((Conditional)activeXMLElement).addAttribute(attribute);
			}
			activeXMLElement = attribute;
		} else if (qName.equals("element")) {
			Element element = new Element(queryDescriptor);
			fillElementAttributes(element, attributes);
			// element is accepted under descriptor, attr, another element, format_define and
			// conditional.
			if (activeXMLElement instanceof Descriptor) {
				((Descriptor)activeXMLElement).addElement(element);
			}
			if (activeXMLElement instanceof Attribute) {
				((Attribute)activeXMLElement).addElement(element);
			}
			if (activeXMLElement instanceof Element) {
				((Element)activeXMLElement).addElement(element);
			} else if (activeXMLElement instanceof FormatDefine) {
				((FormatDefine)activeXMLElement).addElement(element);
			} else if (activeXMLElement instanceof Conditional) {
				((Conditional)activeXMLElement).addElement(element);
			}
			activeXMLElement = element;
		} else if (qName.equals("value")) {
			Value value = new Value(queryDescriptor);
			fillValueAttributes(value, attributes);
			// value is accepted under attr, element and conditional.
			if (activeXMLElement instanceof Attribute) {
				((Attribute)activeXMLElement).addValue(value);
			} else if (activeXMLElement instanceof Element) {
				((Element)activeXMLElement).addValue(value);
			} else if (activeXMLElement instanceof Conditional) {
				((Conditional)activeXMLElement).addValue(value);
			}
			activeXMLElement = value;
		} else if (qName.equals("error_descriptor")) {
			DescriptorError descError = new DescriptorError(queryDescriptor);
			fillErrorAttributes(descError, attributes);
			// error_descriptor is accepted under descriptor, format_define, attr, element and
			// conditional.
			if (activeXMLElement instanceof Descriptor) {
				((Descriptor)activeXMLElement).addError(descError);
			} else if (activeXMLElement instanceof FormatDefine) {
				((FormatDefine)activeXMLElement).addError(descError);
			} else if (activeXMLElement instanceof Attribute) {
				((Attribute)activeXMLElement).addError(descError);
			} else if (activeXMLElement instanceof Element) {
				((Element)activeXMLElement).addError(descError);
			} else if (activeXMLElement instanceof Conditional) {
				((Conditional)activeXMLElement).addError(descError);
			}
			activeXMLElement = descError;
		} else if (qName.equals("format_define")) {
			FormatDefine formatDefine = new FormatDefine(queryDescriptor);
			fillFormatDefineAttributes(formatDefine, attributes);
			// format_define can nest in descriptor, another format_define or conditional.
			if (activeXMLElement instanceof Descriptor)
				((Descriptor)activeXMLElement).addFormatDefine(formatDefine);
			else if (activeXMLElement instanceof FormatDefine)
				((FormatDefine)activeXMLElement).addFormatDefine(formatDefine);
			else if (activeXMLElement instanceof Conditional)
				((Conditional)activeXMLElement).addFormatDefine(formatDefine);
			activeXMLElement = formatDefine;
		} else if (qName.equals("conditional")) {
			Conditional conditional = new Conditional(queryDescriptor);
			fillConditionalAttributes(conditional, attributes);
			// conditional can nest in descriptor, attr, format_define or another conditional.
			if (activeXMLElement instanceof Descriptor)
				((Descriptor)activeXMLElement).addConditional(conditional);
			else if (activeXMLElement instanceof Attribute)
				((Attribute)activeXMLElement).addConditional(conditional);
			else if (activeXMLElement instanceof FormatDefine)
				((FormatDefine)activeXMLElement).addConditional(conditional);
			else if (activeXMLElement instanceof Conditional)
				((Conditional)activeXMLElement).addConditional(conditional);
			activeXMLElement = conditional;
		}
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public void endElement(String uri, String localName, String qName)
	        throws SAXException {
		// Runs for every end tag. Only the tags that startElement handles made a node active, so
		// only they move the active node one level up.
		if (!(qName.equals("query_descriptor") || qName.equals("do_command") || qName.equals("descriptor")
				|| qName.equals("attr") || qName.equals("element") || qName.equals("value")
				|| qName.equals("error_descriptor") || qName.equals("format_define") || qName.equals("conditional")))
			return;
		activeXMLElement = activeXMLElement.getParent();
		// A null parent means the root or an unattached node was just closed. Returning to the
		// root lets later siblings attach there.
		if (activeXMLElement == null)
			activeXMLElement = queryDescriptor;
	}
	
	/**
	 * Returns the {@code QueryDescriptor} object parsed from the obtained xml. 
	 * 
	 * @return {@code QueryDescriptor} object parsed from the obtained xml. 
	 */
	public QueryDescriptor getQueryDescriptor() {
		// Null if no query_descriptor start tag was seen.
		return queryDescriptor;
	}
	
	/**
	 * Fills the given {@code Descriptor} object with the given attributes.
	 * 
	 * @param descriptor {@code Descriptor} object to fill with the given attributes.
	 * @param attributes List of attributes to use for the given {@code Descriptor}.
	 */
	private void fillDescriptorAttributes(Descriptor descriptor, Attributes attributes) {
		// Absent attributes leave the field untouched. Values are stored as raw strings, and
		// dscr_avail goes to setDescAvailable.
		if (attributes.getValue("element") != null)
			descriptor.setElement(attributes.getValue("element"));
		if (attributes.getValue("desc") != null)
			descriptor.setDescription(attributes.getValue("desc"));
		if (attributes.getValue("format") != null)
			descriptor.setFormat(attributes.getValue("format"));
		if (attributes.getValue("access") != null)
			descriptor.setAccess(attributes.getValue("access"));
		if (attributes.getValue("dscr_avail") != null)
			descriptor.setDescAvailable(attributes.getValue("dscr_avail"));
	}
	
	/**
	 * Fills the given {@code Element} object with the given attributes.
	 * 
	 * @param element {@code Element} object to fill with the given attributes.
	 * @param attributes List of attributes to use for the given Element.
	 */
	private void fillElementAttributes(Element element, Attributes attributes) {
		// The XML names differ from the setters here: desc sets the description and default sets
		// the default value.
		if (attributes.getValue("name") != null)
			element.setName(attributes.getValue("name"));
		if (attributes.getValue("desc") != null)
			element.setDescription(attributes.getValue("desc"));
		if (attributes.getValue("default") != null)
			element.setDefValue(attributes.getValue("default"));
		if (attributes.getValue("max") != null)
			element.setMax(attributes.getValue("max"));
		if (attributes.getValue("min") != null)
			element.setMin(attributes.getValue("min"));
		if (attributes.getValue("value") != null)
			element.setValue(attributes.getValue("value"));
		if (attributes.getValue("type") != null)
			element.setType(attributes.getValue("type"));
		if (attributes.getValue("access") != null)
			element.setAccess(attributes.getValue("access"));
		if (attributes.getValue("format") != null)
			element.setFormat(attributes.getValue("format"));
		if (attributes.getValue("units") != null)
			element.setUnits(attributes.getValue("units"));
	}
	
	/**
	 * Fills the given {@code Attribute} object with the given attributes.
	 * 
	 * @param attribute {@code Attribute} object to fill with the given attributes.
	 * @param attributes List of attributes to use for the given Attribute.
	 */
	private void fillAttributeAttributes(Attribute attribute, Attributes attributes) {
		// As for elements, desc maps to the description and default to the default value. Access,
		// format and units are not read for attr.
		if (attributes.getValue("name") != null)
			attribute.setName(attributes.getValue("name"));
		if (attributes.getValue("desc") != null)
			attribute.setDescription(attributes.getValue("desc"));
		if (attributes.getValue("default") != null)
			attribute.setDefValue(attributes.getValue("default"));
		if (attributes.getValue("max") != null)
			attribute.setMax(attributes.getValue("max"));
		if (attributes.getValue("min") != null)
			attribute.setMin(attributes.getValue("min"));
		if (attributes.getValue("value") != null)
			attribute.setValue(attributes.getValue("value"));
		if (attributes.getValue("type") != null)
			attribute.setType(attributes.getValue("type"));
	}
	
	/**
	 * Fills the given {@code DescriptorError} object with the given attributes.
	 * 
	 * @param descriptorError {@code DescriptorError} object to fill with the given attributes.
	 * @param attributes List of attributes to use for the given {@code DescriptorError}.
	 */
	private void fillErrorAttributes(DescriptorError descriptorError, Attributes attributes) {
		if (attributes.getValue("id") != null)
			descriptorError.setId(attributes.getValue("id"));
		if (attributes.getValue("desc") != null)
			descriptorError.setDescription(attributes.getValue("desc"));
	}
	
	/**
	 * Fills the given {@code Value} object with the given attributes.
	 * 
	 * @param value {@code Value} object to fill with the given attributes.
	 * @param attributes List of attributes to use for the given {@code Value}.
	 */
	private void fillValueAttributes(Value value, Attributes attributes) {
		// min and max are kept as strings, and no range or type check is done while parsing.
		if (attributes.getValue("value") != null)
			value.setValue(attributes.getValue("value"));
		if (attributes.getValue("type") != null)
			value.setType(attributes.getValue("type"));
		if (attributes.getValue("desc") != null)
			value.setDescription(attributes.getValue("desc"));
		if (attributes.getValue("min") != null)
			value.setMin(attributes.getValue("min"));
		if (attributes.getValue("max") != null)
			value.setMax(attributes.getValue("max"));
		if (attributes.getValue("dscr_avail") != null)
			value.setDescAvailable(attributes.getValue("dscr_avail"));
	}
	
	/**
	 * Fills the given {@code DoCommand} object with the given attributes.
	 * 
	 * @param doCommand {@code DoCommand} object to fill with the given attributes.
	 * @param attributes List of attributes to use for the given {@code DoCommand}.
	 */
	private void fillDoCommandAttributes(DoCommand doCommand, Attributes attributes) {
		if (attributes.getValue("target") != null)
			doCommand.setTarget(attributes.getValue("target"));
	}
	
	/**
	 * Fills the given {@code Conditional} object with the given attributes.
	 * 
	 * @param conditional {@code Conditional} object to fill with the given attributes.
	 * @param attributes List of attributes to use for the given {@code Conditional}.
	 */
	private void fillConditionalAttributes(Conditional conditional, Attributes attributes) {
		if (attributes.getValue("name") != null)
			conditional.setName(attributes.getValue("name"));
		if (attributes.getValue("value") != null)
			conditional.setValue(attributes.getValue("value"));
		if (attributes.getValue("type") != null)
			conditional.setType(attributes.getValue("type"));
	}
	
	/**
	 * Fills the given {@code FormatDefine} object with the given attributes.
	 * 
	 * @param formatDefine {@code FormatDefine} object to fill with the given attributes.
	 * @param attributes List of attributes to use for the given {@code FormatDefine}.
	 */
	private void fillFormatDefineAttributes(FormatDefine formatDefine, Attributes attributes) {
		if (attributes.getValue("name") != null)
			formatDefine.setName(attributes.getValue("name"));
	}
}
