/*
 * Byte offsets, lengths and codes for connection control payloads, which ConnectionControlFacility
 * inherits by implementing this interface. Offsets count from the opcode byte, since
 * Facility.handleMessage strips the 8-byte header first.
 */
package com.android.com.digi.connector.core.facilities.connectioncontrol;

interface ConnectionControlConstants {
	/* Opcode of interest */
	public static final int OPCODE_DISCONNECT = 0x00;
	public static final int OPCODE_REDIRECT_NEW_DESTINATION = 0x03;
	public static final int OPCODE_REDIRECT_REPORT = 0x04;
	public static final int OPCODE_CONNECTION_REPORT = 0x05;
	public static final int OPCODE_REBOOT = 0x06;
	public static final int OPCODE_RESTRICTION_NOTIFICATION = 0x07;
	
	public static final int OPCODE_OFFSET = 0;
	public static final int OPCODE_LENGTH = 1;
	
	/**
	 * Redirect report layout: opcode, report code, one-byte message length and message, then
	 * one-byte URL length and URL; with neither, the report is 4 bytes.
	 */
	public static final int REPORT_CODE_OFFSET = 1;
	public static final int REPORT_CODE_LENGTH = 1;
	public static final int REPORT_MESSAGE_LENGTH_OFFSET = 2;
	public static final int REPORT_MESSAGE_LENGTH_LENGTH = 1;
	public static final int REPORT_MESSAGE_OFFSET = 3;
	
	/**
	 * Connection report: opcode at 0, client type at 1, 16-byte IPv4-mapped address at 2 to 17,
	 * connection type at 18, details from 19, so Ethernet totals 19 + 6 = 25 bytes.
	 */
	public static final int CLIENT_TYPE_OFFSET = 1;
	public static final int CLIENT_TYPE_LENGTH = 1;
	public static final int IP_OFFSET = 2;
	public static final int IP_LENGTH = 16;
	public static final int CONNECTION_TYPE_OFFSET = 18;
	public static final int CONNECTION_TYPE_LENGTH = 1;
	public static final int CONNECTION_INFORMATION_OFFSET = 19;
	
	public static final int MAC_ADDRESS_LENGTH = 6;
	
	public static final int REDIRECT_NUM_URL_OFFSET = 1;
	public static final int REDIRECT_NUM_URL_LENGTH = 1;
	/**
	 * Incoming redirect URLs carry a two-byte length prefix, unlike the one-byte URL length in the
	 * report.
	 */
	public static final int REDIRECT_URL_LENGTH = 2;
	public static final int REDIRECT_REPORT_URL_LENGTH = 1;
	
	public static final int RESTRICTION_LEVEL_OFFSET = 1;
	
	public static final int PPP_LINK_SPEED_LENGHT = 4;
	
	/* Connection types */
	public static final int CONNECTION_TYPE_UNKNOWN = 0;
	public static final int CONNECTION_TYPE_ETHERNET = 1;
	public static final int CONNECTION_TYPE_PPP = 2;
	
	/* Client types */
	public static final int CLIENT_TYPE_SIMULATOR = 0;
	public static final int CLIENT_TYPE_DEVICE = 1;
	/**
	 * Sent instead of the plain device type when the system manager reports it can reboot.
	 */
	public static final int CLIENT_TYPE_REBOOTABLE_DEVICE = 2;
	
	/* Redirect report codes */
	public static final int REPORT_NOT_REDIRECTED = 0;
	public static final int REPORT_REDIRECTION_SUCCESS = 1;
	public static final int REPORT_REDIRECT_ERROR = 2;
	
}
