/*
 * Fixed protocol parameters shared by the messaging classes: the device's advertised receive
 * window, the send chunk size and the compression thresholds.
 */
package com.android.com.digi.connector.core.facilities.messaging;

class MessagingFacilityConstants {
	
	public static final byte VERSION = 1;
	
	public static final int MAX_CONCURRENT_DEVICE_TRANSACTIONS = 0;
	public static final long DEVICE_WINDOW_SIZE = 10240;
	public static final int CHUNK_SIZE = 1400;
	
	public static final int MINIMUM_WINDOW_SIZE_FOR_COMPRESSION = 64;
	public static final int MINIMUM_CHUNK_SIZE_FOR_COMPRESSION = 8;
	
}
