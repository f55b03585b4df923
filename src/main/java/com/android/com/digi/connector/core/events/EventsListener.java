package com.android.com.digi.connector.core.events;

/**
 * This is the listener interface that should be implemented to receive the 
 * different events occurring in the Cloud Connector.
 */
public interface EventsListener {
	
	/**
	 * Invoked by the Cloud Connector when a connection event occurs.
	 * 
	 * <p>Connection events are sent to notify the instance implementing the 
	 * {@code EventsListener} interface of the different events or errors about 
	 * the connection and disconnection with the Cloud.</p>
	 * 
	 * @param event Connection event associated to that event.
	 * 
	 * @see ConnectionEvent
	 */
	public void notifyConnectionEvent(ConnectionEvent event);
	
	/**
	 * Invoked by the Cloud Connector when a data push event occurs.
	 * 
	 * <p>Data push events are sent to notify the instance implementing the 
	 * {@code EventsListener} interface of the result of every data sent to 
	 * the Cloud done using the Cloud Connector.</p>
	 * 
	 * @param event Data push event associated to that event.
	 * 
	 * @see DataPushEvent
	 */
	public void notifyDataPushEvent(DataPushEvent event);
	
	/**
	 * Invoked by the Cloud Connector when a data-point event occurs.
	 * 
	 * <p>Data-point events are sent to notify the instance implementing the
	 * {@code EventsListener} interface of the result of every data sent to
	 * the Cloud using the data-point API.</p>
	 * 
	 * @param event Data point event associated to that event.
	 * 
	 * @see DataPointEvent
	 */
	public void notifyDataPointEvent(DataPointEvent event);

	/**
	 * Invoked by the Cloud Connector when a file system event occurs.
	 * 
	 * <p>File system events are sent to notify the instance implementing the 
	 * {@code EventsListener} interface of the different events and errors in 
	 * the file system. File system list, upload, download, removal and errors 
	 * are the events thrown by the Cloud Connector.</p>
	 * 
	 * @param event File system event associated to that event.
	 * 
	 * @see FileSystemEvent
	 */
	public void notifyFileSystemEvent(FileSystemEvent event);
	
	/**
	 * Invoked by the Cloud Connector when a RCI event occurs.
	 * 
	 * <p>RCI events are sent to notify the instance implementing the 
	 * {@code EventsListener} interface of the different events and errors that a 
	 * remote configuration request can fire like the different errors or the data 
	 * received in the request.</p>
	 * 
	 * @param event RCI event associated to that event.
	 * 
	 * @see RCIEvent
	 */
	public void notifyRCIEvent(RCIEvent event);
	
	/**
	 * Invoked by the Cloud Connector when a firmware event occurs.
	 * 
	 * <p>Firmware events are sent to notify the instance implementing the 
	 * {@code EventsListener} interface of the firmware updates events and 
	 * progress, like the available firmware update or the different firmware 
	 * update errors.</p>
	 * 
	 * @param event Firmware event associated to that event.
	 * 
	 * @see FirmwareEvent
	 */
	public void notifyFirmwareEvent(FirmwareEvent event);
	
}
