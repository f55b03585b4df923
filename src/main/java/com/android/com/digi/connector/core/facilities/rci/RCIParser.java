package com.android.com.digi.connector.core.facilities.rci;

import com.android.com.digi.connector.core.AbstractCloudConnector;
import com.android.com.digi.connector.core.events.FileSystemEvent;
import com.android.com.digi.connector.core.events.RCIEvent;
import com.android.com.digi.connector.core.facilities.messaging.FileSystemError;
import com.android.com.digi.connector.core.facilities.messaging.IFileSystemImplementation;
import com.android.com.digi.connector.core.facilities.rci.descriptor.AbstractXMLElement;
import com.android.com.digi.connector.core.facilities.rci.descriptor.Attribute;
import com.android.com.digi.connector.core.facilities.rci.descriptor.Descriptor;
import com.android.com.digi.connector.core.facilities.rci.descriptor.Element;
import com.android.com.digi.connector.core.facilities.rci.descriptor.Value;
import com.android.com.digi.connector.core.facilities.rci.settings.RCISettingsManager;
import com.android.com.digi.connector.core.log.Logger;
import org.apache.regexp.RE;
import com.android.com.digi.connector.core.utils.Base64Utils;
import com.android.com.digi.connector.core.utils.StringUtils;

import java.util.Vector;

/**
 * This class offer the necessary methods to parses the RCI commands in order to
 * make the request and generate the server's response.
 */
public class RCIParser implements RCIConstants {

	private RCIHandler rciHandler;

	private RCISettingsManager rciSettingsManager;

	private IFileSystemImplementation fileSystemImpl;

	private AbstractCloudConnector connector;

	private String rootDir;

	private static final int NO_INDEX = -1;

	/**
	 * Creates a new instance of the RCIParser class.
	 *
	 * @param rciHandler {@code RCIHandler} RCI request handler.
	 * @param rciSettingsManager The RCI settings manager.
	 * @param fileSystemImpl {@code IFileSystemImplementation} File system implementation.
	 */
	public RCIParser(RCIHandler rciHandler, RCISettingsManager rciSettingsManager, IFileSystemImplementation fileSystemImpl){
		this.rciHandler = rciHandler;
		this.rciSettingsManager = rciSettingsManager;
		this.fileSystemImpl = fileSystemImpl;
		// The connector is reached through the handler chain, so the handler must already be fully
		// set up.
		this.connector = rciHandler.getRCIFacility().getHandler().getConnector();
		// rootDir stays null without a file system. File operations are only reached after that
		// case has been checked.
		if(fileSystemImpl != null){
			this.rootDir = fileSystemImpl.getStorageRootDir();
		}
	}

	/**
	 * Parses the query_setting command and generates the server's response.
	 *
	 * @param requestNode
	 *            The requestNode with the actual settings requested.
	 * @param descriptorNode
	 *            The query descriptor with all the node information.
	 *
	 * @return {@code String}  The server's response.
	 */
	public String parseQueryRequest(RCIRequestElement requestNode, Descriptor descriptorNode){
		StringBuffer sb = new StringBuffer();
		// The walk starts with NO_INDEX and a null name, meaning no index or name context yet.
		parseNode(requestNode, descriptorNode, null, sb, NO_INDEX, null);
		return sb.toString();
	}

	/**
	 * Iterates through the request node to search for all the possible elements
	 * that should be present in the server's response.
	 *
	 * @param requestElement The node that will be iterated.
	 * @param descriptor The node descriptor for the requestElement.
	 * @param parentName The parent name of the requestElement.
	 * @param sb The {@code StringBuffer} that will contain the parsed information.
	 * @param index The index of the descriptor node if present.
	 * @param name The name of the descriptor node if present.
	 */
	private void parseNode(RCIRequestElement requestElement, AbstractXMLElement descriptor, String parentName, StringBuffer sb, int index, String name){
		// A child's own index or name attribute overrides the one inherited from its ancestors.
		// Otherwise the parent's value is passed down unchanged.
		if(requestElement.hasAttribute("index")){
			try{
				index = Integer.parseInt(requestElement.getAttributeValue("index"));
			} catch(NumberFormatException ex) {
				Logger.logException(connector.getLogger(), ex);
				sb.append("<" + requestElement.getName() + ">");
				sb.append(rciHandler.generateErrorResponse(3, "set_setting", requestElement.getName()));
				sb.append("</" + requestElement.getName() + ">");
				return;
			}
		}
		if(requestElement.hasAttribute("name"))
			name = requestElement.getAttributeValue("name");

		if(requestElement.hasElements()){
			Vector children = requestElement.getElements();
			sb.append("<" + requestElement.getName() + ">");
			if(!isIndexValid(index, descriptor)){
				sb.append(rciHandler.generateErrorResponse(3, "set_setting", requestElement.getName()));
				sb.append("</" + requestElement.getName() + ">");
				return;
			}
			if(!isNameValid(name, descriptor)){
				sb.append(rciHandler.generateErrorResponse(4, "set_setting", requestElement.getName()));
				sb.append("</" + requestElement.getName() + ">");
				return;
			}
			for(int i  = 0; i < children.size(); i++){
				RCIRequestElement childRequestElement = (RCIRequestElement)children.elementAt(i);
				AbstractXMLElement childDescriptorElement = descriptor.getChild(childRequestElement.getName());
				if(childDescriptorElement != null){
					parseNode(childRequestElement, childDescriptorElement, requestElement.getName(), sb, index, name);
				}else{
					// An unknown child adds an error and the loop continues, so the remaining
					// valid children are still answered.
					sb.append(rciHandler.generateErrorResponse(5, "set_setting", "Received invalid setting: " + parentName + " - " + requestElement.getName()));
				}
			}
			sb.append("</" + requestElement.getName() + ">");
		}else{
			// A leaf request element means "everything below this point". The whole descriptor
			// subtree is queried with the current index and name.
			parseFullNode(descriptor,parentName, sb, index, name);
		}
	}

	/**
	 * Iterates through the descriptor node to search for all the possible elements
	 * that should be present in the server's response.
	 *
	 * @param descriptorElement The node descriptor to iterate.
	 * @param parentName The parent name of the descriptor.
	 * @param sb The {@code StringBuffer} that will contain the parsed information.
	 * @param index The index of the descriptor node if present.
	 * @param name The name of the descriptor node if present.
	 */
	private void parseFullNode(AbstractXMLElement descriptorElement, String parentName, StringBuffer sb, int index, String name){
		String elementName = getDescriptorNodeName(descriptorElement);
		int i;
		if( descriptorElement != null){
			if( descriptorElement instanceof Element){
				Element element = (Element)descriptorElement;
				if(element.getFormat() != null){
					// A format reference is merged into a new Element before the type and
					// write-only checks. The descriptor's own object is never changed.
					element = new Element(element, element.getQueryDescriptor().findFormatDefine(element.getFormat()));
				}
				if(!element.isWriteOnly()){
					sb.append("<" + elementName + ">");
					String elementType = element.getType();
					if("list".equals(elementType)){
						for(i = 0; i < element.getElements().size(); i++){
							parseFullNode((AbstractXMLElement)element.getElements().elementAt(i), elementName, sb, index, name);
						}
					}else{
						String answer = rciSettingsManager.getSettingValue(parentName, elementName, index, name, connector);
						if (answer == null){
							answer = rciHandler.generateErrorResponse(4, "query_setting", parentName + " - " + elementName);
						}
						sb.append(answer);
					}
					sb.append("</" + elementName + ">");
				}
			}else if(descriptorElement instanceof Descriptor){
				Descriptor descriptor = (Descriptor)descriptorElement;
				if(descriptor.getFormat() != null){
					descriptor = new Descriptor(descriptor, descriptor.getQueryDescriptor().findFormatDefine(descriptor.getFormat()));
				}
				Attribute indexAttribute = descriptor.getAttribute("index");
				Attribute nameAttribute = descriptor.getAttribute("name");
				if(indexAttribute != null && indexAttribute.getMax() != null){
					// An index attribute with a max expands into one sub-node per index, starting
					// at 1. For example, a max of "3" emits index="1", index="2" and index="3".
					int max = Integer.parseInt(indexAttribute.getMax());
					for(i = 1; i <= max; i++){
						parseSubNodes(descriptor, elementName, i, name, sb);
					}
				}else if(nameAttribute != null){
					// Without an index max, a name attribute expands into one sub-node for each
					// value it lists, in the listed order.
					Vector values = nameAttribute.getValues();
					for(i = 0; i < values.size(); i++){
						parseSubNodes(descriptor, elementName, index, ((Value)values.get(i)).getValue(), sb);
					}
				}else{
					parseSubNodes(descriptor, elementName, index, name, sb);
				}
			}
		}
	}
	/**
	 * Iterates through the subnodes of the specified descriptor node to search
	 * for all the possible elements that should be present in the server's response.
	 *
	 * @param descriptorElement The node descriptor to iterate.
	 * @param nodeName The node name of the descriptor whose subnodes will be iterated.
	 * @param index The index of the descriptor node if present.
	 * @param name The name of the descriptor node if present.
	 * @param sb The {@code StringBuffer} that will contain the parsed information.
	 */
	private void parseSubNodes(Descriptor descriptorElement, String nodeName, int index, String name, StringBuffer sb){
		Vector childElements = new Vector();
		int i;
		// Child descriptors are collected before plain elements, so nested groups always come
		// first in the response.
		if(descriptorElement.getDescriptors() != null){
			for(i = 0; i < descriptorElement.getDescriptors().size(); i++){
				childElements.addElement(descriptorElement.getDescriptors().elementAt(i));
			}
		}
		if(descriptorElement.getElements() != null){
			for(i = 0; i < descriptorElement.getElements().size(); i++){
				childElements.addElement(descriptorElement.getElements().elementAt(i));
			}
		}
		if(childElements.size() > 0){
			// An index of -1 means no index is in context, so the index attribute is only written
			// once an index has been set.
			if(descriptorElement.hasAttribute("index") && (index != NO_INDEX)){
				sb.append("<" + nodeName + " index=\"" + index + "\">");
			}else if(descriptorElement.hasAttribute("name") && name != null){
				sb.append("<" + nodeName + " name=\"" + name + "\">");
			}else{
				sb.append("<" + nodeName + ">");
			}
			for(i = 0; i < childElements.size(); i++){
				parseFullNode((AbstractXMLElement)childElements.elementAt(i), nodeName, sb, index, name);
			}
			sb.append("</" + nodeName + ">");
		}else{
			sb.append("<" + nodeName + "/>");
		}
	}

	/**
	 * Parses the set_setting command and generates the server's response.
	 *
	 * @param requestElement
	 *            The requestNode with the actual settings requested to be changed.
	 * @param descriptorElement
	 *            The set descriptor with all the node information.
	 *
	 * @return {@code String} The server's response.
	 */
	public String parseSetSettingResquest(RCIRequestElement requestElement, Descriptor descriptorElement){
		StringBuffer sb = new StringBuffer();
		// The walk starts with NO_INDEX and a null name, so nothing is inherited at the top level.
		parseSettingNode(requestElement, descriptorElement, null, sb, NO_INDEX, null);
		return sb.toString();
	}

	/**
	 * Iterates through the request node to search for all the possible elements
	 * that should be present in the server's response.
	 *
	 * @param requestElement The node that will be iterated.
	 * @param descriptor The node descriptor for the requestNode.
	 * @param parentName The parent name of the requestNode.
	 * @param sb The {@code StringBuffer} that will contain the parsed information.
	 * @param index The index of the descriptor node if present.
	 * @param name The name of the descriptor node if present.
	 */
	private void parseSettingNode(RCIRequestElement requestElement, AbstractXMLElement descriptor, String parentName, StringBuffer sb, int index, String name){

		// A child's own index or name replaces the inherited one. A bad index stops only this
		// branch, inside its own tags.
		if(requestElement.hasAttribute("index")){
			try{
				index = Integer.parseInt(requestElement.getAttributeValue("index"));
			}catch (NumberFormatException ex) {
				Logger.logException(connector.getLogger(), ex);
				sb.append("<" + requestElement.getName() + ">");
				sb.append(rciHandler.generateErrorResponse(3, "set_setting", requestElement.getName()));
				sb.append("</" + requestElement.getName() + ">");
				return;
			}
		}
		if(requestElement.hasAttribute("name"))
			name = requestElement.getAttributeValue("name");

		if(requestElement.hasElements()){
			Vector children = requestElement.getElements();
			sb.append("<" + requestElement.getName() + ">");
			if(!isIndexValid(index, descriptor)){
				sb.append(rciHandler.generateErrorResponse(3, "set_setting", requestElement.getName()));
				sb.append("</" + requestElement.getName() + ">");
				return;
			}
			if(!isNameValid(name, descriptor)){
				sb.append(rciHandler.generateErrorResponse(4, "set_setting", requestElement.getName()));
				sb.append("</" + requestElement.getName() + ">");
				return;
			}
			for(int i  = 0; i < children.size(); i++){
				RCIRequestElement childRequest = (RCIRequestElement)children.elementAt(i);
				AbstractXMLElement childDescriptor = descriptor.getChild(childRequest.getName());
				if(childDescriptor != null){
					parseSettingNode(childRequest, childDescriptor, requestElement.getName(), sb, index, name);
				}else{
					sb.append(rciHandler.generateErrorResponse(5, "set_setting", "Received invalid setting: " + parentName + " - " + requestElement.getName()));
				}
			}
			sb.append("</" + requestElement.getName() + ">");
		}else{
			// A leaf request element carries the new value. Its response is the echoed value, a
			// warning or an error.
			sb.append(setSetting(descriptor, parentName, requestElement.getValue(), index, name));
		}
	}

	/**
	 * Sets the settings setter values.
	 *
	 * @param descriptorElement The descriptor node for the setting whose value will be changed.
	 * @param parentName The parent name of this node.
	 * @param value The new value for the setting.
	 * @param index The index of the descriptor node.
	 * @param name The name of the descriptor node.
	 */
	private String setSetting(AbstractXMLElement descriptorElement, String parentName, String value, int index, String name){
		StringBuilder sb = new StringBuilder();
		if(!(descriptorElement instanceof Element)){
			sb.append(rciHandler.generateErrorResponse(5, "set_setting", "Invalid setting"));
			return sb.toString();
		}
		Element element = (Element)descriptorElement;
		if(element.isReadOnly()){
			// A read-only setting produces a warning, not an error, and its value is never passed
			// to the settings manager.
			sb.append(rciHandler.generateWarningResponse(7, "set_setting", "Read only setting: " + element.getName()));
		}else{
			if(!element.validateValue(value)){
				sb.append(rciHandler.generateErrorResponse(5, "set_setting", "Received invalid value: " + value));
			}else{
				
				// A null value is sent to the settings manager as "". The manager's reply means:
				// null is group or setting not found, non-empty is an error message, and "" is
				// success.
				String answer = rciSettingsManager.setSettingValue(parentName, element.getName(), value == null ? "" : value, index, name, connector);
				
				if (answer == null)
				{
					answer = rciHandler.generateErrorResponse(8, "set_setting", "Group or setting not found: " + parentName + " - " + element.getName());							
				}
				else if (answer.length() != 0)
				{
					answer = rciHandler.generateErrorResponse(8, "set_setting", answer);					
				}
				else
				{
					// On success the response echoes the requested value, not anything read back
					// from the setting; no value echoes as empty.
					answer = value == null ? "" : value;					
				}
				
				sb.append(answer);
			}
		}
		return sb.toString();
	}

	/**
	 * Gets the name of the descriptor node.
	 *
	 * @param descriptorElement The descriptor node whose name is needed.
	 *
	 * @return {@code String} The name of the node.
	 */
	private String getDescriptorNodeName(AbstractXMLElement descriptorElement){
		if(descriptorElement instanceof Descriptor){
			return ((Descriptor)descriptorElement).getElement();
		}else if(descriptorElement instanceof Element){
			return ((Element)descriptorElement).getName();
		}else if(descriptorElement instanceof Attribute){
			return ((Attribute)descriptorElement).getName();
		}else{
			// Any other descriptor type yields an empty name.
			return "";
		}
	}

	/**
	 * Parses the DoCommand request.
	 *
	 * @param requestElement The DoCommand request.
	 *
	 * @return {@code String} The DoCommand response.
	 */
	public String parseDoCommandRequest(RCIRequestElement requestElement){
		StringBuilder sb = new StringBuilder();
		String target = requestElement.getAttributeValue("target");
		int targetID = getTargetID(target);
		switch(targetID){
		case DO_COMMAND_TARGET_FILE_SYSTEM:
			sb.append(generateFileSystemAnswer(requestElement));
			break;
		case DO_COMMAND_TARGET_ZIGBEE:
			sb.append(generateZigBeeAnswer(requestElement));
			break;
		default:
			sb.append(generateCustomTargetAnswer(target, requestElement));
			break;
		}
		return sb.toString();
	}

	/**
	 * Generates the file system response.
	 *
	 * @param requestElement The file system request.
	 *
	 * @return {@code String} The file system response.
	 */
	private String generateFileSystemAnswer(RCIRequestElement requestElement){
		StringBuilder sb = new StringBuilder();
		// A request with no child operations yields an empty string, not an empty do_command
		// element.
		if(requestElement.hasElements()){
			sb.append("<do_command target='file_system'>");

			// rootDir is only set when a file system exists. This check keeps every file operation
			// below from running without one.
			if (fileSystemImpl == null)
			{
				sb.append(rciHandler.generateErrorResponse(6, "do_command", "File system is disabled"));
			}
			else
			{
				Vector children = requestElement.getElements();
				for(int i = 0; i < children.size(); i++){
					RCIRequestElement childRequest = (RCIRequestElement)children.elementAt(i);
					// An event is fired for every operation, including unknown ones, before the
					// operation is dispatched.
					RCIEvent event = new RCIEvent(RCIEvent.TYPE_DO_COMMAND, "file_system", childRequest.toString());
					connector.notifyEvent(event);
					String operation = childRequest.getName();
					if(StringUtils.equalsIgnoreCase(operation, "ls")){
						sb.append(generateListFilesAnswer(childRequest));
					}else if(StringUtils.equalsIgnoreCase(operation, "put_file")){
						sb.append(generatePutFileAnswer(childRequest));
					}else if(StringUtils.equalsIgnoreCase(operation, "get_file")){
						sb.append(generateGetFileAnswer(childRequest));
					}else if(StringUtils.equalsIgnoreCase(operation, "rm")){
						sb.append(generateRemoveAnswer(childRequest));
					}else{
						sb.append(rciHandler.generateErrorResponse(6, "do_command", operation));
					}
				}
			}
			sb.append("</do_command>");
		}
		return sb.toString();
	}

	/**
	 * Generates the answer to the remove request.
	 *
	 * @param requestElement The remove request.
	 *
	 * @return {@code String} The response to the remove request.
	 */
	private String generateRemoveAnswer(RCIRequestElement requestElement){
		StringBuilder sb = new StringBuilder();
		String fileName = requestElement.getAttributeValue("name");
		connector.notifyEvent(FileSystemEvent.newRemoveFileEvent(fileName));
		// The root check runs before fileExists, so a path that climbs out of the root is never
		// probed on disk.
		if(!isWithinRoot(fileName) || !fileSystemImpl.fileExists(rootDir + fileName)){
			connector.notifyEvent(FileSystemEvent.newFileSystemErrorEvent(FileSystemEvent.FILE_REMOVE, fileName,FileSystemError.ERROR_PATH_NOT_FOUND));
			sb.append(rciHandler.generateErrorResponse(3, "rm", fileName));
		}else{
			try{
				fileSystemImpl.removeFile(rootDir + fileName);
				sb.append("<rm name=\"" + fileName + "\" />");
			}catch(Exception e){
				Logger.logException(connector.getLogger(), e);
				connector.notifyEvent(FileSystemEvent.newFileSystemErrorEvent(FileSystemEvent.FILE_REMOVE, fileName,FileSystemError.ERROR_FATAL));
				sb.append(rciHandler.generateErrorResponse(6, "rm", fileName));
			}
		}
		return sb.toString();
	}

	/**
	 * Generates the answer to the get file request.
	 *
	 * @param requestElement The get file request.
	 *
	 * @return {@code String} The response to the get file request.
	 */
	private String generateGetFileAnswer(RCIRequestElement requestElement){
		StringBuilder sb = new StringBuilder();
		String fileName = requestElement.getAttributeValue("name");
		connector.notifyEvent(FileSystemEvent.newFileDownloadEvent(fileName));
		// The root check comes before any disk access, and a directory is rejected before its
		// content is read.
		if(!isWithinRoot(fileName) || !fileSystemImpl.fileExists(rootDir + fileName)){
			connector.notifyEvent(FileSystemEvent.newFileSystemErrorEvent(FileSystemEvent.FILE_DOWNLOAD, fileName, FileSystemError.ERROR_PATH_NOT_FOUND));
			sb.append(rciHandler.generateErrorResponse(6, "get_file", fileName));
		}else if(fileSystemImpl.isDirectory(rootDir + fileName)){
			connector.notifyEvent(FileSystemEvent.newFileSystemErrorEvent(FileSystemEvent.FILE_DOWNLOAD, fileName, FileSystemError.ERROR_IS_DIRECTORY));
			sb.append(rciHandler.generateErrorResponse(1, "get_file", fileName));
		}else{
			try{
				byte[] content = fileSystemImpl.getByteArrayFromFile(rootDir + fileName);
				// A null content result is reported like a read exception, as error 3 with a fatal
				// event.
				if(content != null){
					sb.append("<get_file name=\"" + fileName + "\">");
					// File bytes are sent Base64-encoded inside a data element.
					String data = Base64Utils.encodeBytes(content);
					sb.append("<data>" + data + "</data>");
					sb.append("</get_file>");
				}else{
					connector.notifyEvent(FileSystemEvent.newFileSystemErrorEvent(FileSystemEvent.FILE_DOWNLOAD, fileName, FileSystemError.ERROR_FATAL));
					sb.append(rciHandler.generateErrorResponse(3, "get_file", fileName));
				}
			}catch(Exception e){
				Logger.logException(connector.getLogger(), e);
				connector.notifyEvent(FileSystemEvent.newFileSystemErrorEvent(FileSystemEvent.FILE_DOWNLOAD, fileName, FileSystemError.ERROR_FATAL));
				sb.append(rciHandler.generateErrorResponse(3, "get_file", fileName));
			}
		}
		return sb.toString();
	}

	/**
	 * Generates the answer to the list files request.
	 *
	 * @param requestElement The list files request.
	 *
	 * @return {@code String} The response to the list files request.
	 */
	private String generateListFilesAnswer(RCIRequestElement requestElement){
		StringBuilder sb = new StringBuilder();
		String dir = requestElement.getAttributeValue("dir");
		connector.notifyEvent(FileSystemEvent.newFileListEvent(dir));
		String home = rootDir + dir;

		// The root check runs before fileExists, so only paths under the root are probed.
		if(!isWithinRoot(dir) || !fileSystemImpl.fileExists(home)){
			connector.notifyEvent(FileSystemEvent.newFileSystemErrorEvent(FileSystemEvent.FILE_LIST, dir, FileSystemError.ERROR_PATH_NOT_FOUND));
			sb.append(rciHandler.generateErrorResponse(4, "ls", "Path not found: " + dir));
			return sb.toString();
		}

		String[] files = fileSystemImpl.listFiles(home);
		
		// A null listing is reported exactly like a missing path.
		if(files == null)
		{
			connector.notifyEvent(FileSystemEvent.newFileSystemErrorEvent(FileSystemEvent.FILE_LIST, dir, FileSystemError.ERROR_PATH_NOT_FOUND));
			sb.append(rciHandler.generateErrorResponse(4, "ls", "Path not found: " + dir));
			return sb.toString();
		}
		
		
		sb.append("<ls dir='" + dir + "'>");
		
		for( int i = 0; i < files.length; i++){
			String f = files[i];
			if(fileSystemImpl.isDirectory(f)){
				sb.append("<dir name = '" + fileSystemImpl.getName(f) + "' />");
			}else{
				sb.append("<file name= '" + fileSystemImpl.getName(f) + "' size = '" + fileSystemImpl.getFileSize(f) + "' />");
			}
		}
		
		sb.append("</ls>");
		return sb.toString();
	}

	/**
	 * Generates the answer to the put file request.
	 *
	 * @param requestElement The put file request.
	 *
	 * @return {@code String} The response to the put file request.
	 */
	private String generatePutFileAnswer(RCIRequestElement requestElement){
		StringBuilder sb = new StringBuilder();
		String fileName = requestElement.getAttributeValue("name");
		// The first child element carries the Base64 file content.
		RCIRequestElement data = (RCIRequestElement)requestElement.getElements().elementAt(0);

		connector.notifyEvent(FileSystemEvent.newFileUploadEvent(fileName));
		// The content is decoded before any path checks, so undecodable data is rejected without
		// touching the file system.
		byte[] content = Base64Utils.decode(data.getValue());
		if(content == null){
			sb.append(rciHandler.generateErrorResponse(4, "do_command", data.getValue()));
			return sb.toString();
		}
		// Checks run in this order: path inside the root, target not a directory, enough free
		// space, then create.
		if(!isWithinRoot(fileName)){
			connector.notifyEvent(FileSystemEvent.newFileSystemErrorEvent(FileSystemEvent.FILE_UPLOAD, fileName, FileSystemError.ERROR_PATH_NOT_FOUND));
			sb.append(rciHandler.generateErrorResponse(3, "put_file", fileName));
		}else if(fileSystemImpl.isDirectory(rootDir + fileName)){
			connector.notifyEvent(FileSystemEvent.newFileSystemErrorEvent(FileSystemEvent.FILE_UPLOAD, fileName, FileSystemError.ERROR_IS_DIRECTORY));
			sb.append(rciHandler.generateErrorResponse(3, "put_file", fileName));
		}else if(!fileSystemImpl.enoughStorageSizeAvailable(rootDir, content.length)){
			connector.notifyEvent(FileSystemEvent.newFileSystemErrorEvent(FileSystemEvent.FILE_UPLOAD, fileName, FileSystemError.ERROR_INSUFFICENT_STORAGE));
			sb.append(rciHandler.generateErrorResponse(1, "put_file", fileName));
		}else{
			try{
				// If createFile returns false, no data is written and the response is error 1.
				if(fileSystemImpl.createFile(rootDir + fileName)){
					fileSystemImpl.addDataToFile(rootDir + fileName, content, 0, true, false);
					sb.append("<put_file name='" + fileName + "'/>");
				}else{
					connector.notifyEvent(FileSystemEvent.newFileSystemErrorEvent(FileSystemEvent.FILE_UPLOAD, fileName, FileSystemError.ERROR_FATAL));
					sb.append(rciHandler.generateErrorResponse(1, "put_file", fileName));
				}
			}catch(Exception e){
				Logger.logException(connector.getLogger(), e);
				connector.notifyEvent(FileSystemEvent.newFileSystemErrorEvent(FileSystemEvent.FILE_UPLOAD, fileName, FileSystemError.ERROR_FATAL));
				sb.append(rciHandler.generateErrorResponse(1, "put_file", fileName));
			}catch(OutOfMemoryError e){
				connector.notifyEvent(FileSystemEvent.newFileSystemErrorEvent(FileSystemEvent.FILE_UPLOAD, fileName, FileSystemError.ERROR_OUT_OF_MEMORY));
				sb.append(rciHandler.generateErrorResponse(4, "put_file", ""));
			}
		}
		return sb.toString();
	}

	/**
	 * Gets the target ID for the request.
	 *
	 * @param target The name of the target group.
	 *
	 * @return {@code int} The target ID for the request.
	 */
	private int getTargetID(String target){
		// Any target other than these two goes to the custom-target path, using its original
		// spelling.
		if(StringUtils.equalsIgnoreCase(target, "file_system"))
			return DO_COMMAND_TARGET_FILE_SYSTEM;
		else if(StringUtils.equalsIgnoreCase(target, "zigbee"))
			return DO_COMMAND_TARGET_ZIGBEE;
		else
			return DO_COMMAND_TARGET_OTHER;
	}

	/**
	 * Extracts the data of the DoCommand request.
	 *
	 * @param doCommandRequest The DoCommand request whose data will be extracted.
	 *
	 * @return {@code String} The data of the DoCommand request.
	 */
	private String extractData(String doCommandRequest){
		// getParen(0) is the whole match, so the entire opening tag is removed. Only a
		// double-quoted target attribute matches.
		RE regex = new RE(DO_COMMAND_START_PATTERN);
		if(regex.match(doCommandRequest))
			doCommandRequest = StringUtils.replace(doCommandRequest,regex.getParen(0), "");

		// The closing tag is removed as well, leaving just the inner content for the listener or
		// extension.
		regex = new RE(DO_COMMAND_END_PATTERN);
		if(regex.match(doCommandRequest))
			doCommandRequest = StringUtils.replace(doCommandRequest, regex.getParen(0), "");

		return doCommandRequest;
	}

	/**
	 * Generates the answer for a custom target.
	 *
	 * @param target The name of the target.
	 * @param data The DoCommand request information.
	 *
	 * @return {@code String} The answer for a custom target.
	 */
	private String generateCustomTargetAnswer(String target, RCIRequestElement data){
		// The event is fired before the listener check, so observers see the request even when
		// nothing handles it.
		RCIEvent event = new RCIEvent(RCIEvent.TYPE_DO_COMMAND, target, extractData(data.toString()));
		connector.notifyEvent(event);
		if(connector.getDeviceRequestListener() == null){
			return rciHandler.generateErrorResponse(2, "do_command", target);
		}
		// A null answer from the listener is reported as error 2, the same as when no listener is
		// registered.
		String answer = connector.getDeviceRequestListener().handleDeviceRequest(target, extractData(data.toString()));
		if(answer == null){
			return rciHandler.generateErrorResponse(2, "do_command", target);
		}
		StringBuilder sb = new StringBuilder();
		sb.append("<do_command target='" + target + "'>");
		sb.append(answer);
		sb.append("</do_command>");
		return sb.toString();
	}


	/**
	 * Generates the answer for the ZigBee target.
	 *
	 * @param data The DoCommand request information.
	 *
	 * @return {@code String} The answer for a ZigBee request.
	 */
	private String generateZigBeeAnswer(RCIRequestElement data){
		RCIEvent event = new RCIEvent(RCIEvent.TYPE_DO_COMMAND, "zigbee",  extractData(data.toString()));
		connector.notifyEvent(event);
		String answer = null;
		// Without an RCI extension the answer stays null and becomes error 2. A ZigBee answer is
		// returned without a do_command wrapper.
		if(rciHandler.getRCIExtension() != null){
			answer = rciHandler.getRCIExtension().handleZigbeeRequest(extractData(data.toString()));
		}
		if(answer == null){
			answer = rciHandler.generateErrorResponse(2, "zigbee", "zigbee");
		}

		return answer;

	}

	/**
	 * Checks if the RCI request index is valid.
	 *
	 * @param index The index of the requestElement.
	 * @param descriptor The descriptor node of the requestElement.
	 *
	 * @return {@code true} if the index is valid, {@code false} otherwise.
	 */
	private boolean isIndexValid(int index, AbstractXMLElement descriptor){
		if(index != NO_INDEX){
			Attribute att = descriptor.getAttribute("index");
			if(att == null){
				// When the descriptor declares no index attribute, only index 1 is accepted. An
				// index of -1 means none was given and always passes.
				if(index != 1){
					return false;
				}
			}else{
				if(!att.validateValue(index + "")){
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Checks if the RCI request name is valid.
	 *
	 * @param name The name of the request.
	 * @param descriptor The descriptor node of the requestElement.
	 *
	 * @return {@code true} if the name is valid, {@code false} otherwise.
	 */
	private boolean isNameValid(String name, AbstractXMLElement descriptor){
		// Only the presence of a name attribute on the descriptor is checked here. The name value
		// itself is not validated.
		if(name != null){
			Attribute att = descriptor.getAttribute("name");
			if(att == null){
				return false;
			}
		}
		return true;
	}

	/**
	 * Checks that a path relative to the storage root does not leave it.
	 *
	 * @param path The path relative to the storage root.
	 *
	 * @return {@code true} if the path has no parent directory segments, {@code false} otherwise.
	 */
	private boolean isWithinRoot(String path){
		// A null path counts as inside the root, so callers still need their own existence check
		// on the joined path.
		if(path == null){
			return true;
		}
		// Backslashes are turned into slashes first, so both separators split segments. For
		// example, "a\..\b" becomes "a/../b" and is rejected.
		String normalized = path.replace('\\', '/');
		int start = 0;
		// Using <= lets the segment after a trailing slash, or an empty path, be checked too.
		// "a/.." splits into "a" and "..", and returns false. "a..b" is a single segment and
		// passes.
		while(start <= normalized.length()){
			int end = normalized.indexOf('/', start);
			if(end == -1){
				end = normalized.length();
			}
			// Only a segment that is exactly ".." is rejected. Single dots and names that merely
			// contain dots are allowed.
			if(normalized.substring(start, end).equals("..")){
				return false;
			}
			start = end + 1;
		}
		return true;
	}
}
