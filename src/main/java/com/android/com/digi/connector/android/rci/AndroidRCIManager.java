/*
 * Builds the RCI descriptor handed out as an input stream, and routes setting reads, setting
 * writes and ZigBee requests. getDescriptorFile parses a basic descriptor bundled on the class
 * path. When extend_rci is true and an application extension was given, it merges in a custom
 * descriptor read from a stream, raw resource or file, chosen by descriptor_type and
 * descriptor_loc. Setting reads for the Android default group go first to
 * AndroidInfoSettingsGroup, then to the extension; writes and ZigBee requests go only to the
 * extension. Parameters come from the platform's preferences object, which must implement
 * IAndroidConnectorPreferences.
 */
package com.android.com.digi.connector.android.rci;

import com.android.com.digi.connector.android.IAndroidPlatformCustomization;
import com.android.com.digi.connector.android.preferences.IAndroidConnectorPreferences;
import com.android.com.digi.connector.core.facilities.rci.IRCIExtension;
import com.android.com.digi.connector.core.facilities.rci.descriptor.DescriptorHandler;
import com.android.com.digi.connector.core.facilities.rci.descriptor.QueryDescriptor;
import com.android.com.digi.connector.core.log.Logger;
import com.android.com.digi.connector.core.utils.BooleanUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class AndroidRCIManager implements IRCIExtension {
	
	public static final String PARAM_EXTEND_RCI = "extend_rci";
	
	public static final String PARAM_DESCRIPTOR_LOC = "descriptor_loc";
	public static final String PARAM_DESCRIPTOR_TYPE = "descriptor_type";
	public static final String DESCRIPTOR_TYPE_RESOURCE = "resource";
	public static final String DESCRIPTOR_TYPE_EXTERNAL = "external";
	public static final String DESCRIPTOR_TYPE_STREAM = "stream";	
	
	/**
	 * Looked up first relative to this class's package, then from the class-path root.
	 */
	private static final String DESCRIPTOR_FILE = "__android_basic_descriptor_160504__.xml"; //Default name for the file descriptor.
	/**
	 * Matched case-insensitively in getSettingValue; settings in this group are answered by
	 * AndroidInfoSettingsGroup first.
	 */
	private static final String DESCRIPTOR_ANDROID_DEFAULT = "__android_default__"; //Group name of the default Android settings.
	
	/**
	 * Null when the one-argument constructor is used; then no custom descriptor is merged,
	 * setSettingValue and handleZigbeeRequest return null, and only default-group settings get
	 * values.
	 */
	private IAndroidRCIExtension androidRCIExtension = null;
	
	// Platform customization
	private IAndroidPlatformCustomization androidPlatformCustomization;
		
	/**
	 * Android RCI manager's constructor.
	 * 
	 * @param androidPlatformCustomization Platform's customization.
	 */
	public AndroidRCIManager(IAndroidPlatformCustomization androidPlatformCustomization) {
		this(androidPlatformCustomization, null);
	}
	
	/**
	 * Constructor accepting an instance of the RCI extension provided by the application.
	 * 
	 * @param androidPlatformCustomization Platform customization instance.
	 * @param androidRCIExtension Application's RCI extension instance.
	 */
	public AndroidRCIManager(IAndroidPlatformCustomization androidPlatformCustomization, IAndroidRCIExtension androidRCIExtension) {
		this.androidPlatformCustomization = androidPlatformCustomization;
		this.androidRCIExtension = androidRCIExtension;
	}

	/**
	 * Returns null only when the basic descriptor fails to load or parse; every later problem is
	 * logged or ignored, and the basic descriptor is returned alone. The result is serialized with
	 * the platform default charset.
	 */
	@Override
	public InputStream getDescriptorFile() {	
		InputStream customDescriptorStream = null;
				
		/* ANDROID DESCRIPTOR FILE */
		QueryDescriptor descriptor;
		InputStream descriptorFile = null;
		try {
			// The basic descriptor file needs to be loaded as a resource
			descriptorFile = getClass().getResourceAsStream(DESCRIPTOR_FILE);
			if (descriptorFile == null) {
				// If neither lookup finds the file, null reaches the parser, and any resulting
				// exception takes the null-return path.
				descriptorFile = getClass().getClassLoader().getResourceAsStream(DESCRIPTOR_FILE);
			}

			descriptor = DescriptorHandler.parseDescriptorFile(descriptorFile);
		} catch (Exception e) {
			Logger.logSystemError(androidPlatformCustomization.getConnectorLogger(), "Error parsing descriptor file: " + e.getMessage());
			Logger.logException(androidPlatformCustomization.getConnectorLogger(), e);
			return null;
		} finally {
			// Runs both on success and on the catch block's return, so the bundled stream is
			// closed in either case.
			closeStream(descriptorFile);
		}

		/* ANDROID - EXTEND RCI */
		String extendRCI = getParameterValue(PARAM_EXTEND_RCI);				
		// All three conditions must hold; e.g. extend_rci set to "true" with no extension object
		// still yields the basic descriptor.
		if (extendRCI != null && BooleanUtils.parseBoolean(extendRCI) && androidRCIExtension != null) {
		/* Descriptor Type + Descriptor Location = Descriptor File */
			// Get descriptor type
			String customDescriptorType = getParameterValue(PARAM_DESCRIPTOR_TYPE);			
			if (customDescriptorType == null || customDescriptorType.length() == 0)
				return new ByteArrayInputStream(descriptor.toString().getBytes());
			
			/* STREAM */
			if (customDescriptorType.trim().equalsIgnoreCase(DESCRIPTOR_TYPE_STREAM)) {
				customDescriptorStream = androidRCIExtension.getDescriptorStream();
			} 
			/* RESOURCE OR EXTERNAL */
			else {
				// Get custom descriptor location.
				String customDescriptorLoc = getParameterValue(PARAM_DESCRIPTOR_LOC);
				if (customDescriptorLoc == null || customDescriptorLoc.length() == 0)
					return new ByteArrayInputStream(descriptor.toString().getBytes());
				
				/* RESOURCE */
				if (customDescriptorType.trim().equalsIgnoreCase(DESCRIPTOR_TYPE_RESOURCE)) {
					int resID;
					// Resolves the location as a raw resource name in the application package; 0
					// means not found, which is logged and leaves only the basic descriptor.
					resID = androidPlatformCustomization.getContext().getResources().getIdentifier(customDescriptorLoc, "raw",
							androidPlatformCustomization.getContext().getPackageName());
					if (resID != 0)
						customDescriptorStream = androidPlatformCustomization.getContext().getResources().openRawResource(resID);
					else
						Logger.logSystemError(androidPlatformCustomization.getConnectorLogger(), "Error locating resource descriptor file: " + customDescriptorLoc);
				} 
				/* EXTERNAL */
				else if (customDescriptorType.trim().equalsIgnoreCase(DESCRIPTOR_TYPE_EXTERNAL)) {					
					// A file that does not exist leaves the stream null without logging; an
					// unrecognized descriptor_type also ends with no custom stream, and the basic
					// descriptor is returned.
					try {
						File externalDescriptorFile = new File(customDescriptorLoc);
						if (externalDescriptorFile.exists())
							customDescriptorStream = new FileInputStream(externalDescriptorFile);
					} catch (IOException e) {
						Logger.logSystemError(androidPlatformCustomization.getConnectorLogger(), "Error locating custom descriptor file: " + e.getMessage());
						Logger.logException(androidPlatformCustomization.getConnectorLogger(), e);
						return new ByteArrayInputStream(descriptor.toString().getBytes());
					}
				}
			}
			
			/* DESCRIPTOR FILE -> BASIC DESCRIPTOR */
			if (customDescriptorStream != null) {
				try {
					// Parsing comes before extendDescriptor, so a malformed custom file leaves the
					// basic descriptor unchanged when it is returned.
					QueryDescriptor customDescriptor = DescriptorHandler.parseDescriptorFile(customDescriptorStream);
					if (customDescriptor != null)
						descriptor.extendDescriptor(customDescriptor);
				} catch (Exception e) {
					Logger.logSystemError(androidPlatformCustomization.getConnectorLogger(), "Error parsing custom descriptor file: " + e.getMessage());
					Logger.logException(androidPlatformCustomization.getConnectorLogger(), e);
					return new ByteArrayInputStream(descriptor.toString().getBytes());
				} finally {
					// The manager closes the custom stream whatever its source, including a stream
					// returned by the extension's getDescriptorStream.
					closeStream(customDescriptorStream);
				}
			}
		}
		
		/* RETURN MERGED DESCRIPTOR FILE*/
		return new ByteArrayInputStream(descriptor.toString().getBytes());
	}

	/**
	 * Never returns null: the default group is tried first, then the extension, and a value found
	 * by neither becomes an empty string.
	 */
	@Override
	public String getSettingValue(String group, String setting, int instance, String value) {		
		String settingValue = null;
		
		if (group.equalsIgnoreCase(DESCRIPTOR_ANDROID_DEFAULT))
			settingValue = AndroidInfoSettingsGroup.getSettingValue(setting);
		
		if (settingValue == null) {
			if(androidRCIExtension != null)
				settingValue = androidRCIExtension.getSettingValue(group, setting, instance, value);
		}
		
		// No connector implementation returned a value
		if (settingValue == null)
			return "";
		
		return settingValue;
	}

	@Override
	public String setSettingValue(String group, String setting, String value, int instance, String nextValue) {
		// Returns null when no extension is set, so writes are possible only through the
		// extension.
		String response = null;
		if(androidRCIExtension != null)
			response = androidRCIExtension.setSettingValue(group, setting, value, instance, nextValue);
		
		return response;
	}
	
	@Override
	public String handleZigbeeRequest(String request) {
		String response = null;
		if (androidRCIExtension != null)
			response = androidRCIExtension.handleZigbeeRequest(request);
		
		return response;
	}
	
	public String getParameterValue(String paramName) {
		// Throws ClassCastException if the platform's preferences do not implement
		// IAndroidConnectorPreferences; reads follow readParameter's order, stored value first and
		// then the resource.
		return ((IAndroidConnectorPreferences) androidPlatformCustomization.getConnectorPreferences()).readParameter(paramName);
	}

	/**
	 * Close failures are swallowed, so cleanup never replaces the caller's result.
	 */
	private static void closeStream(InputStream stream) {
		if (stream != null)
			try {
				stream.close();
			} catch (IOException e) {
			}
	}
}
