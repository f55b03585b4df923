package com.android.com.digi.connector.core.events;

import com.android.com.digi.connector.core.utils.HexUtils;

/**
 * Class representing a device request event. Contains all the information 
 * related to a device request in the Cloud Connector like the target or the 
 * sent and received data.
 */
public abstract class DeviceRequestEvent extends Event {
	
	/** 
	 * Device request event type representing a device request initiated by 
	 * the Cloud.
	 */
	public static final int DEVICE_REQUEST_REQUEST = 0;
	
	/** 
	 * Device request event type representing a device request answer for the 
	 * request initiated by the Cloud.
	 */
	public static final int DEVICE_REQUEST_ANSWER = 1;
	
	/** 
	 * Device request event type representing a device request error because 
	 * of an invalid target.
	 */
	public static final int DEVICE_REQUEST_ERROR = 2;
	
	/**
	 * Tag shared by all device request subclasses. Event.toString places it in brackets.
	 */
	private static final String TAG_DEVICE_REQUEST = "Device request";
	
	protected int deviceRequestEventType;
	protected String target;
	
	/**
	 * Constructor.
	 * 
	 * @param deviceEventType The device request event type.
	 * @param target The device request target.
	 * 
	 * @see Event
	 * 
	 * @see #DEVICE_REQUEST_REQUEST
	 * @see #DEVICE_REQUEST_ANSWER
	 * @see #DEVICE_REQUEST_ERROR
	 */
	private DeviceRequestEvent(int deviceEventType, String target) {
		super(TYPE_DEVICE_REQUEST);
		this.deviceRequestEventType = deviceEventType;
		this.target = target;
	}
	
	/**
	 * Creates a new <b>device request</b> event.
	 * 
	 * <p>This event is created when a device request is done initiated by 
	 * the <b>Cloud</b>.</p>
	 * 
	 * @param target The device request target.
	 * @param data The device request data.
	 * 
	 * @return The new <b>device request</b> event.
	 * 
	 * @see DeviceRequestEvent
	 */
	public static DeviceRequestEvent newDeviceRequestEvent(String target, byte[] data) {
		// The byte[] overload marks the data as binary and the String overload marks it as text.
		// This choice only changes how getEventLogString prints the payload.
		return new DeviceRequestTargetEvent(target, data);
	}
	
	/**
	 * Create a new <b>device request</b> event.
	 * 
	 * <p>This event is created when a device request is done initiated by 
	 * the <b>Cloud</b>.</p>
	 * 
	 * @param target The device request target.
	 * @param data The device request data.
	 * 
	 * @return The new <b>device request</b> event.
	 * 
	 * @see DeviceRequestEvent
	 */
	public static DeviceRequestEvent newDeviceRequestEvent(String target, String data) {
		return new DeviceRequestTargetEvent(target, data);
	}
	
	/**
	 * Creates a new <b>device request answer</b> event.
	 * 
	 * <p>This event is created when a device request answer is done for a 
	 * request initiated by the <b>Cloud</b>.</p>
	 * 
	 * @param target The device request target.
	 * @param data The device request data.
	 * 
	 * @return The new <b>device request answer</b> event.
	 * 
	 * @see DeviceRequestEvent
	 */
	public static DeviceRequestEvent newDeviceRequestAnswerEvent(String target, byte[] data) {
		return new DeviceRequestAnswerEvent(target, data);
	}
	
	/**
	 * Creates a new <b>device request answer</b> event.
	 * 
	 * <p>This event is created when a device request answer is done for a 
	 * request initiated by the <b>Cloud</b>.</p>
	 * 
	 * @param target The device request target.
	 * @param data The device request data.
	 * 
	 * @return The new <b>device request answer</b> event.
	 * 
	 * @see DeviceRequestEvent
	 */
	public static DeviceRequestEvent newDeviceRequestAnswerEvent(String target, String data) {
		return new DeviceRequestAnswerEvent(target, data);
	}
	
	/**
	 * Creates a new <b>device request error</b> event.
	 * 
	 * <p>This event is created when a device request error is done because 
	 * of an invalid target.</p>
	 * 
	 * @param target The device request target.
	 * 
	 * @return The new <b>device request error</b> event.
	 * 
	 * @see DeviceRequestEvent
	 */
	public static DeviceRequestEvent newDeviceRequestErrorEvent(String target) {
		// Error events carry no payload, only the target.
		return new DeviceRequestErrorEvent(target);
	}
	
	/**
	 * Returns the device request target.
	 * 
	 * @return The device request target.
	 */
	public String getTarget() {
		return target;
	}
	
	/**
	 * Returns the device request event type.
	 * 
	 * @return The device request event type.
	 * 
	 * @see #DEVICE_REQUEST_REQUEST
	 * @see #DEVICE_REQUEST_ANSWER
	 * @see #DEVICE_REQUEST_ERROR
	 */
	public int getDevicequestEventType() {
		return deviceRequestEventType;
	}
	
	@Override
	public String toString() {
		return super.toString();
	}
	
	@Override
	public String getEventTypeTag() {
		return TAG_DEVICE_REQUEST;
	}

	/**
	 * Class representing a device request target event. Contains the target 
	 * and the data sent for that target.
	 */
	public static class DeviceRequestTargetEvent extends DeviceRequestEvent {
		
		private byte[] data;
		/**
		 * Set to true only by the byte[] constructor. It decides between hex and text output in
		 * the log string.
		 */
		private boolean isBinary = false;
		
		/**
		 * Constructor.
		 * 
		 * @param target The device request target.
		 * @param data The device request target data string.
		 * 
		 * @see DeviceRequestEvent
		 */
		protected DeviceRequestTargetEvent(String target, String data) {
			super(DEVICE_REQUEST_REQUEST, target);
			// getBytes() encodes with the platform default charset, and getDataString decodes with
			// the same default, so text round-trips on one platform. A null string throws
			// NullPointerException here.
			this.data = data.getBytes();
		}
		
		/**
		 * Constructor.
		 * 
		 * @param target The device request target.
		 * @param data The device request target data as a byte array.
		 * 
		 * @see DeviceRequestEvent
		 */
		protected DeviceRequestTargetEvent(String target, byte[] data) {
			super(DEVICE_REQUEST_REQUEST, target);
			// The array reference is stored, not copied, and getData returns that same array.
			// Later changes by the caller show up in this event.
			this.data = data;
			this.isBinary = true;
		}
		
		@Override
		public String toString() {
			return super.toString();
		}
		
		@Override
		public String getEventLogString() {
			if (isBinary)
				return "Received device request for target '"+target+"' with data '"+HexUtils.byteArrayToHexString(data)+"'";
			else
				return "Received device request for target '"+target+"' with data '"+new String(data)+"'";
		}
		
		/**
		 * Returns the device data in bytes.
		 * 
		 * @return The device data in bytes.
		 */
		public byte[] getData() {
			return data;
		}
		
		/**
		 * Returns the device data as a string.
		 * 
		 * @return The device data as a string.
		 */
		public String getDataString() {
			// Decodes with the default charset even when the data was given as binary; isBinary is
			// not consulted.
			return new String(data);
		}
	}
	
	/**
	 * Class representing a device request answer event. Contains the target 
	 * and the data answered for that target.
	 */
	public static class DeviceRequestAnswerEvent extends DeviceRequestEvent {
		
		private byte[] data;
		private boolean isBinary = false;
		
		/**
		 * Constructor.
		 * 
		 * @param target The device request target.
		 * @param data The device request target data string.
		 * 
		 * @see DeviceRequestEvent
		 */
		protected DeviceRequestAnswerEvent(String target, String data) {
			super(DEVICE_REQUEST_ANSWER, target);
			// Same default-charset encoding and null behaviour as the request event constructor.
			this.data = data.getBytes();
		}
		
		/**
		 * Constructor.
		 * 
		 * @param target The device request target.
		 * @param data The device request target data as a byte array.
		 * 
		 * @see DeviceRequestEvent
		 */
		protected DeviceRequestAnswerEvent(String target, byte[] data) {
			super(DEVICE_REQUEST_ANSWER, target);
			// Stored by reference like the request variant, and getData exposes the same array.
			this.data = data;
			this.isBinary = true;
		}
		
		@Override
		public String toString() {
			return super.toString();
		}
		
		@Override
		public String getEventLogString() {
			if (isBinary)
				return "Answer from device request for target '"+target+"': "+HexUtils.byteArrayToHexString(data);
			else
				return "Answer from device request for target '"+target+"': "+new String(data);
		}
		
		/**
		 * Returns the device data in bytes.
		 * 
		 * @return The device data in bytes.
		 */
		public byte[] getData() {
			return data;
		}
		
		/**
		 * Returns the device data as a string.
		 * 
		 * @return The device data as a string.
		 */
		public String getDataString() {
			return new String(data);
		}
	}
	
	/**
	 * Class representing a device request error event. Created when a device 
	 * request error is done because of an invalid target.
	 */
	public static class DeviceRequestErrorEvent extends DeviceRequestEvent {

		/**
		 * Constructor.
		 * 
		 * @param target The device request target.
		 * 
		 * @see DeviceRequestEvent
		 */
		protected DeviceRequestErrorEvent(String target) {
			super(DEVICE_REQUEST_ERROR, target);
			// Event(int) starts at info, so the error severity is set after the super call.
			this.setSeverity(Event.SEVERITY_ERROR);
		}

		@Override
		public String toString() {
			return super.toString();
		}
		
		@Override
		public String getEventLogString() {
			return "Target not registered '"+target+"'.";
		}
	}
	
}
