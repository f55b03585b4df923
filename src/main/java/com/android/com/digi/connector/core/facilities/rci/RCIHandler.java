package com.android.com.digi.connector.core.facilities.rci;

import com.android.com.digi.connector.core.events.RCIEvent;
import com.android.com.digi.connector.core.facilities.messaging.IFileSystemImplementation;
import com.android.com.digi.connector.core.facilities.rci.descriptor.Descriptor;
import com.android.com.digi.connector.core.facilities.rci.descriptor.DescriptorError;
import com.android.com.digi.connector.core.facilities.rci.descriptor.DescriptorHandler;
import com.android.com.digi.connector.core.facilities.rci.descriptor.QueryDescriptor;
import com.android.com.digi.connector.core.facilities.rci.settings.RCISettingsManager;
import com.android.com.digi.connector.core.utils.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Class that manages all the RCI request available operations.
 *
 */
public class RCIHandler implements RCIConstants {

	// Constants.
	private static final String BASE_DESCRIPTOR = "base_descriptor.xml"; //$NON-NLS-1$
	
	// Variables.
	private RCIFacility facility;
	private RCISettingsManager rciSettingsManager;
	private IRCIExtension rciExtension;
	private RCIParser rciParser;
	/**
	 * Starts as the parsed base descriptor and is extended in place by any custom descriptor; all
	 * lookups and error texts use it.
	 */
	private QueryDescriptor descriptor;
	
	/**
	 * Class constructor. Instantiates a new {@code RCIHandler} with the given parameters.
	 * 
	 * @param facility The current instance of the RCIFacility.
	 * @param rciExtension The digObject that implements the RCI Extension interface. 
	 * @param fileSystemImpl File system implementation to perform <code>file system</code> commands.
	 * 
	 * @throws ParserConfigurationException if a parser cannot be created which satisfies the requested configuration.
	 * @throws IOException If any IO errors occur.
	 * @throws SAXException If any parse errors occur.
	 * 
	 * @see RCIFacility
	 */
	public RCIHandler(RCIFacility facility, IRCIExtension rciExtension, IFileSystemImplementation fileSystemImpl) throws ParserConfigurationException, SAXException, IOException {
		this.facility = facility;
		this.rciExtension = rciExtension;
		
		// Parse the base descriptors file.
		InputStream in = this.getClass().getResourceAsStream(BASE_DESCRIPTOR);
		// A class-relative lookup resolves in this package; the class loader fallback resolves the
		// same name from the classpath root.
		if (in == null)
			in = this.getClass().getClassLoader().getResourceAsStream(BASE_DESCRIPTOR);
		// The base descriptor must be assigned before parseCustomDescriptor runs, because that
		// method extends it.
		this.descriptor = DescriptorHandler.parseDescriptorFile(in);
		
		// Parse the custom descriptors file.
		parseCustomDescriptor();
		
		// The settings manager and parser are created last, after the descriptor is complete.
		this.rciSettingsManager = new RCISettingsManager(rciExtension);
		
		this.rciParser = new RCIParser(this, rciSettingsManager, fileSystemImpl);
	}

	/**
	 * Handles the given RCI request. The request is parsed and handled depending on the
	 * request type. If the request could not be handled properly returns an error response.
	 * 
	 * @param request The current request.
	 * 
	 * @return The response of the given request.
	 */
	public String handleRequest(RCIRequest request) {
		// The root must be rci_request, compared ignoring case; any other root yields error 2 with
		// the root name as hint.
		request.parseRequest();
		if (!StringUtils.equalsIgnoreCase(request.getRootElement().getName(), RCI_REQUEST))
			return generateRCIReply(generateErrorResponse(2, RCI_REQUEST, request.getRootElement().getName()));
		
		// Vector to store the results from the different requests.
		Vector responseList = new Vector();
		// Children are handled in document order and their replies kept in that order; a null
		// reply is dropped.
		Vector requests = request.getRootElement().getElements();
		
		if (requests != null) {
			for (int i = 0; i < requests.size(); i++) {
				RCIRequestElement element = (RCIRequestElement)requests.elementAt(i);
				String response = handleRequest(element);
				if (response != null)
					responseList.addElement(response);
			}
		}
		
		// Check if the response is empty in case of error or no request created.
		if (!responseList.isEmpty())
			return generateRCIReply(responseList);
		// Reached when there are no children or none produced a reply, giving error 3.
		return generateRCIReply(generateErrorResponse(3, RCI_REQUEST, RCI_REQUEST));
	}

	/**
	 * Handles the given request. The request is parsed and handled depending on the
	 * request type. If the request could not be handled properly returns an error response.
	 * 
	 * @param request The current request.
	 * 
	 * @return The {@code String} response containing the result of the request.
	 */
	private String handleRequest(RCIRequestElement request) {
		String requestType = request.getName();
		// Command names are compared case-sensitively, unlike the root; an unknown name gives
		// error 2 with that name as hint.
		if (requestType.equals(REQUEST_QUERY_SETTING))
			return handleQuerySettingRequest(request);
		else if (requestType.equals(REQUEST_QUERY_STATE))
			return handleQueryStateRequest(request);
		else if (requestType.equals(REQUEST_SET_SETTING))
			return handleSetSettingRequest(request);
		else if (requestType.equals(REQUEST_SET_STATE))
			return handleSetStateRequest(request);
		else if (requestType.equals(REQUEST_REBOOT))
			return handleRebootRequest();
		else if (requestType.equals(REQUEST_SET_FACTORY_DEFAULT))
			return handleSetFactoryDefault(request);
		else if (requestType.equals(REQUEST_DO_COMMAND))
			return handleDoCommandRequest(request);
		else if (requestType.equals(REQUEST_QUERY_DESCRIPTOR))
			return handleQueryDescriptorRequest(request);
		else
			return generateErrorResponse(2, RCI_REQUEST, requestType);
	}
	
	/**
	 * Handles the given query descriptor request. The query descriptor request 
	 * is fired and the entire descriptor definitions are returned.
	 * 
	 * @param request The current request.
	 * 
	 * @return The {@code String} response containing the result of the query descriptor request.
	 */
	private String handleQueryDescriptorRequest(RCIRequestElement request) {
		// Each handler raises its event before doing the work, so listeners are told even when the
		// request then fails.
		RCIEvent event = new RCIEvent(RCIEvent.TYPE_QUERY_DESCRIPTOR, request.toString());
		getRCIFacility().getHandler().getConnector().notifyEvent(event);
		return descriptor.handleQueryDescriptorRequest(request);
	}

	/**
	 * Handles the given query setting request. The query setting request is
	 * fired, then the request is parsed and its corresponding result is returned.
	 * 
	 * @param request The current request.
	 * 
	 * @return The {@code String} response containing the result of the query setting.
	 */
	private String handleQuerySettingRequest(RCIRequestElement request) {
		// Event ids used here: 0 query_state, 1 query_setting, 2 set_setting, 3 set_state, 4
		// query_descriptor, 6 reboot, 7 set_factory_default; the facility uses 8 for outgoing
		// replies.
		RCIEvent event = new RCIEvent(RCIEvent.TYPE_QUERY_SETTING, request.toString());
		getRCIFacility().getHandler().getConnector().notifyEvent(event);
		
		// Parse and return the result of the setting requests.
		return handleQueryRequest(request, descriptor.getQuerySettingDescriptor());
	}

	/**
	 * Handles the given query state request. The query state request is fired,
	 * then the request is parsed and its corresponding result is returned.
	 * 
	 * @param request The current request.
	 * 
	 * @return The {@code String} response containing the result of the query state.
	 */
	private String handleQueryStateRequest(RCIRequestElement request) {
		RCIEvent event = new RCIEvent(RCIEvent.TYPE_QUERY_STATE, request.toString());
		getRCIFacility().getHandler().getConnector().notifyEvent(event);
		
		// Parse and return the result of the state requests.
		return handleQueryRequest(request, descriptor.getQueryStateDescriptor());
	}

	/**
	 * Handles the given set state request. The set state request is fired, and 
	 * as it is not supported, an error response with id 1 is returned.
	 * 
	 * @param request The current request.
	 * 
	 * @return The {@code String} response containing the error result code.
	 */
	private String handleSetStateRequest(RCIRequestElement request) {
		RCIEvent event = new RCIEvent(RCIEvent.TYPE_SET_STATE, request.toString());
		getRCIFacility().getHandler().getConnector().notifyEvent(event);
		
		// set_state is never applied; it always answers error 1.
		return generateErrorResponse(1, REQUEST_SET_STATE, REQUEST_SET_STATE);
	}
	
	/**
	 * Handles the given request. The request is verified against the descriptor
	 * argument and parsed the same way. An error response is generated if any
	 * error occurs or the request can't be processed.
	 * 
	 * @param request The current request.
	 * @param descriptor The descriptor to parse the request with.
	 * 
	 * @return The {@code String} response containing the result of the request 
	 * depending on its type and descriptor.
	 */
	private String handleQueryRequest(RCIRequestElement request, Descriptor descriptor) {
		return rciParser.parseQueryRequest(request, descriptor);
	}

	/**
	 * Handles the given set setting request. The set setting request is fired,
	 * the request is then parsed and its result is returned.
	 * 
	 * @param request The current request.
	 * 
	 * @return The {@code String} response containing the result of set setting request.
	 */
	private String handleSetSettingRequest(RCIRequestElement request) {
		RCIEvent event = new RCIEvent(RCIEvent.TYPE_SET_SETTING, request.toString());
		getRCIFacility().getHandler().getConnector().notifyEvent(event);
		
		// Parse and return the result of the setting requests.
		return rciParser.parseSetSettingResquest(request, descriptor.getQuerySettingDescriptor());
	}

	/**
	 * Handles the given set factory default request. The factory default request is fired, and 
	 * as it is not supported, an error response with id 7 is returned.
	 * 
	 * @param request The current request.
	 * 
	 * @return The {@code String} response containing the error result code.
	 */
	private String handleSetFactoryDefault(RCIRequestElement request) {
		RCIEvent event = new RCIEvent(RCIEvent.TYPE_SET_FACTORY_DEFAULTS, request.toString());
		getRCIFacility().getHandler().getConnector().notifyEvent(event);
		// set_factory_default is never applied; it always answers error 7.
		return generateErrorResponse(7, REQUEST_SET_FACTORY_DEFAULT, REQUEST_SET_FACTORY_DEFAULT);
	}

	/**
	 * Handles the given reboot request. The reboot request is fired,
	 * if it can be reboot, the system manager encounters it and the 
	 * result of the reboot request is returned, otherwise an error response 
	 * is returned indicating that the request can't be processed.
	 * 
	 * @return The {@code String} response containing the result of the 
	 * reboot request and error result otherwise.
	 */
	private String handleRebootRequest() {
		// Fire the reboot event.
		RCIEvent event = new RCIEvent(RCIEvent.TYPE_REBOOT);
		getRCIFacility().getHandler().getConnector().notifyEvent(event);
						
		// Check if the system manager can reboot the connector device.
		if (getRCIFacility().getHandler().getConnector().getSystemManager().canReboot()) {
			getRCIFacility().getHandler().getConnector().getSystemManager().reboot();
			return "<reboot/>"; //$NON-NLS-1$
		}else {
			return "<reboot>" + generateErrorResponse(2, REQUEST_REBOOT, REQUEST_REBOOT) + "</reboot>";  //$NON-NLS-1$//$NON-NLS-2$
		}
	}

	/**
	 * Handles the given do request. The do request is parsed and its corresponding result is returned.
	 * 
	 * @param request The current request.
	 * 
	 * @return The {@code String} response containing the result of the do request code.
	 */
	private String handleDoCommandRequest(RCIRequestElement request) {
		return rciParser.parseDoCommandRequest(request);
	}
	
	/**
	 * Gets the digObject implementing the RCIExtension interface.
	 *  
	 * @return The RCI extension.
	 * 
	 * @see IRCIExtension
	 */
	public IRCIExtension getRCIExtension() {
		return rciExtension;
	}
	
	/**
	 * Gets the RCI facility where the handler was started.
	 *  
	 * @return The RCI facility.
	 * 
	 * @see RCIFacility
	 */
	public RCIFacility getRCIFacility() {
		return facility;
	}
	
	/**
	 * Generates a reply container for the request.
	 * 
	 * @param content The {@code Vector} with the contents of the reply.
	 * 
	 * @return The reply with the given contents.
	 */
	private String generateRCIReply(Vector content) {
		StringBuilder buff = new StringBuilder();
		buff.append(RCI_REPLY_HEADER);
		for (int i = 0; i < content.size(); i++) {
			// Null entries add nothing to the reply.
			if (content.elementAt(i) != null)
				buff.append((String)content.elementAt(i));
		}
		buff.append(RCI_REPLY_END);
		
		return buff.toString();
	}
	
	/**
	 * Generates a reply container for the request.
	 * 
	 * @param content The {@code String} with the contents of the reply.
	 * 
	 * @return The reply with the given contents.
	 */
	private String generateRCIReply(String content) {
		StringBuilder buff = new StringBuilder();
		buff.append(RCI_REPLY_HEADER);
		buff.append(content);
		buff.append(RCI_REPLY_END);
		return buff.toString();
	}
	
	/**
	 * Generates an error response with the given parameters.
	 * 
	 * @param id The error ID.
	 * @param descriptorName The error descriptor name.
	 * @param hint The error hint.
	 * 
	 * @return The error response with the given parameters.
	 */
	public String generateErrorResponse(int id, String descriptorName, String hint) {
		DescriptorError error=null;
		String errorResponse;
		Descriptor desc;
		
		// The error text comes from the named descriptor, merged with its format define when it
		// names one, so errors declared only in the format define are found too.
		desc = descriptor.findDescriptor(descriptorName);
		if (desc != null) {
			if (desc.getFormat() != null) 
				desc = new Descriptor(desc, descriptor.findFormatDefine(desc.getFormat()));
			error = desc.getError(id);
		}
		// Without a matching error the description falls back to "Error in " plus the descriptor
		// name; id 3 for rci_request with no entry gives <error id='3'><desc>Error in
		// rci_request</desc><hint>rci_request</hint></error>.
		errorResponse = "<error id='"+id+"'>"+"<desc>"; //$NON-NLS-1$ //$NON-NLS-2$
		if (error != null)
			errorResponse += error.getDescription();
		else
			errorResponse += "Error in " + descriptorName; //$NON-NLS-1$
		errorResponse += "</desc>"; //$NON-NLS-1$
		errorResponse += "<hint>"+hint+"</hint></error>";	 //$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$
		
		return errorResponse;
	}
	
	/**
	 * Generates an warning response with the given parameters.
	 * 
	 * @param id The warning ID.
	 * @param descriptorName The warning descriptor name.
	 * @param hint The warning hint.
	 * 
	 * @return The warning response with the given parameters.
	 */
	public String generateWarningResponse(int id, String descriptorName, String hint) {
		DescriptorError error=null;
		String errorResponse;
		Descriptor desc;
		
		// Same lookup as generateErrorResponse, but the element is warning and the fallback reads
		// "Warning in " plus the descriptor name.
		desc = this.descriptor.findDescriptor(descriptorName);
		if (desc != null) {
			if (desc.getFormat() != null) 
				desc = new Descriptor(desc, descriptor.findFormatDefine(desc.getFormat()));
			error = desc.getError(id);
		}
		errorResponse = "<warning id='"+id+"'>"+"<desc>"; //$NON-NLS-1$ //$NON-NLS-2$
		if (error != null)
			errorResponse += error.getDescription();
		else
			errorResponse += "Warning in " + descriptorName; //$NON-NLS-1$
		errorResponse += " </desc>"; //$NON-NLS-1$
		errorResponse += "<hint>"+hint+"</hint></warning>";	 //$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$
		
		return errorResponse;
	}
	
	/**
	 * Parses the custom descriptor file using the extension 
	 * InputStream, if set by the user using {@link IRCIExtension#getDescriptorFile()}
	 */
	private void parseCustomDescriptor() throws ParserConfigurationException, SAXException, IOException {
		// With no extension, no stream or nothing parsed, the base descriptor stays unchanged.
		if (rciExtension == null)
			return;
		InputStream descriptorStream = rciExtension.getDescriptorFile();
		if (descriptorStream == null)
			return;
		QueryDescriptor customDescriptor = DescriptorHandler.parseDescriptorFile(descriptorStream);
		if (customDescriptor == null)
			return;
		// Custom definitions are added to the base descriptor, which already holds the standard
		// ones.
		this.descriptor.extendDescriptor(customDescriptor);
		
	}
	
}
