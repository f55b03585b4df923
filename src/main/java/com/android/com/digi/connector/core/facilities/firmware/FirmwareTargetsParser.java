package com.android.com.digi.connector.core.facilities.firmware;

import com.android.com.digi.connector.core.log.ConnectorLogger;
import com.android.com.digi.connector.core.log.Logger;
import com.android.com.digi.connector.core.utils.BooleanUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Turns a firmware targets XML document into FirmwareTarget objects. It never returns null: an
 * empty list means no usable targets.
 */
public class FirmwareTargetsParser {

	// Constants.
	// XML tags.
	private static final String TAG_FIRMWARE_TARGET = "firmware_target";
	private static final String TAG_SIZE = "size";
	private static final String TAG_REGEX = "regex";
	private static final String TAG_CAN_UPDATE = "can_update";
	private static final String TAG_PATH = "path";
	
	// XML attributes.
	private static final String ATTRIBUTE_ID = "id";
	private static final String ATTRIBUTE_NAME = "name";
	
	/**
	 * Parses the XML file referred by the given source input stream returning a
	 * valid <code>List</code> with all firmware targets detailed on the file.
	 * 
	 * @param sourceInputStream The source input stream to handle: it must be a 
	 *                          valid firmware targets XML file.
	 *                          
	 * @return The list with all parsed firmware targets.
	 * 
	 * @see FirmwareTarget
	 */
	public static List<FirmwareTarget> parseFirmwareTargets(InputStream sourceInputStream) {
		// Create the list to return.
		List<FirmwareTarget> targets = new ArrayList<FirmwareTarget>(0);
		// A null stream gives an empty list rather than an error.
		if (sourceInputStream == null)
			return targets;
		
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
		// Reject DOCTYPE declarations so that no external entities are resolved.
		try {
			// If the parser rejects this feature, the exception is ignored and parsing goes on
			// with the factory defaults.
			documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// The parser does not support this feature.
		}
		DocumentBuilder documentBuilder;
		try {
			// Parse the XML document with DOM.
			documentBuilder = documentBuilderFactory.newDocumentBuilder();
			Document document = documentBuilder.parse(sourceInputStream);

			// Get all <firmware_target> nodes of the document.
			NodeList firmwareTargets = document.getElementsByTagName(TAG_FIRMWARE_TARGET);
			
			// Create the map that links a target ID with its firmware target.
			HashMap<Integer, FirmwareTarget> tempTargets = new HashMap<Integer, FirmwareTarget>(0);
			
			// Parse each firmware target.
			for (int i = 0; i < firmwareTargets.getLength(); i++) {
				Node firmwareTargetNode = firmwareTargets.item(i);
				// A failure in one target, such as a non-numeric id or size, is logged and only
				// that target is dropped. The rest are still parsed.
				try {
					// Parse the firmware target.
					FirmwareTarget target = parseFirmwareTarget(firmwareTargetNode);
					if (target != null) {
						// Add the parsed target to the list.
						Integer id = new Integer(target.getTarget());
						// For a duplicate id the last occurrence wins. The earlier one is taken
						// out of the list and the new one is appended, so it sits where the last
						// duplicate appeared.
						FirmwareTarget previousTarget = tempTargets.get(id);
						if (previousTarget != null)
							// If a target with the same ID was already added, remove it 
							// from the list.
							targets.remove(previousTarget);
						
						// Add the new target.
						targets.add(target);
						
						// Add the target to the temporary map.
						tempTargets.put(id, target);
					}
				} catch (Exception e) {
					// Log the exception.
					Logger.logSystemError(ConnectorLogger.getInstance(), e.getMessage());
					Logger.logException(ConnectorLogger.getInstance(), e);
				}
			}
		} catch (ParserConfigurationException e) {
			// Log the exception.
			Logger.logSystemError(ConnectorLogger.getInstance(), e.getMessage());
			Logger.logException(ConnectorLogger.getInstance(), e);
		} catch (SAXException e) {
			// Log the exception.
			Logger.logSystemError(ConnectorLogger.getInstance(), e.getMessage());
			Logger.logException(ConnectorLogger.getInstance(), e);
		} catch (IOException e) {
			// Log the exception.
			Logger.logSystemError(ConnectorLogger.getInstance(), e.getMessage());
			Logger.logException(ConnectorLogger.getInstance(), e);
		}
		
		// If parse() throws, nothing was collected yet, so document-level failures return an empty
		// list.
		return targets;
	}
	
	/**
	 * Parses the given firmware target node generating a valid 
	 * <code>FirmwareTarget</code> object with all the data contained in the node.
	 * 
	 * @param firmwareTargetNode The node that contains all information
	 *                           related to the target to parse.
	 *                           
	 * @return The parsed firmware target object.
	 * 
	 * @throws Exception If there is any problem parsing the target.
	 * 
	 * @see FirmwareTarget
	 */
	private static FirmwareTarget parseFirmwareTarget(Node firmwareTargetNode) throws Exception {
		NamedNodeMap attributes = firmwareTargetNode.getAttributes();
		// A target without both an id and a name attribute is skipped (null) rather than reported.
		// The id is trimmed before parsing.
		Node idAttributeNode = attributes.getNamedItem(ATTRIBUTE_ID);
		Node nameAttributeNode = attributes.getNamedItem(ATTRIBUTE_NAME);
		// @formatter:off
		if (idAttributeNode == null || nameAttributeNode == null)
			return null;
		// @formatter:on
		
		int id = Integer.parseInt(idAttributeNode.getNodeValue().trim());
		String name = nameAttributeNode.getNodeValue();
		String filterRegex = null;
		// Defaults used when the child element is absent or empty: size 0, no regex, updates
		// allowed, no path.
		long size = 0l;
		boolean canUpdate = true;
		String path = null;
		
		// Parse the child elements of the target node.
		NodeList childNodes = firmwareTargetNode.getChildNodes();
		for (int j = 0; j < childNodes.getLength(); j++) {
			Node firmwareTargetChildNode = childNodes.item(j);
			
			// Process only element nodes.
			if (firmwareTargetChildNode.getNodeType() == Node.ELEMENT_NODE) {
				String attributeName = firmwareTargetChildNode.getNodeName();
				// An empty element such as <size/> has no child, so the default stays. Only the
				// first child's text is read.
				Node childNode = firmwareTargetChildNode.getFirstChild();
				// @formatter:off
				if (childNode == null)
					continue;
				// @formatter:on
				
				String attributeValue = childNode.getTextContent();
				// Unknown child tags are ignored. A repeated tag overwrites the earlier value.
				// can_update is trimmed and lowercased before BooleanUtils parses it.
				if (attributeName.equals(TAG_SIZE)) {
					// Size of the target.
					size = Long.parseLong(attributeValue.trim());
				} else if (attributeName.equals(TAG_REGEX)) {
					// Filter regular expression.
					filterRegex = attributeValue;
				} else if (attributeName.equals(TAG_CAN_UPDATE)) {
					// Flag to indicate if the target can be updated.
					canUpdate = BooleanUtils.parseBoolean(attributeValue.trim().toLowerCase());
				} else if (attributeName.equals(TAG_PATH)) {
					path = attributeValue;
				}
			}
		}
		
		// Create and return the firmware target.
		FirmwareTarget target = new FirmwareTarget(id, size, name, filterRegex);
		target.setAllowUpdate(canUpdate);
		target.setTargetPath(path);
		
		return target;
	}
}
