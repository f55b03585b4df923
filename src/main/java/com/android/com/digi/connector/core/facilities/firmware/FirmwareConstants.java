/*
 * Constants for the firmware update message protocol: opcodes, byte offsets and lengths of message
 * fields, and codes for responses, errors, abort reasons and download-complete status. Every
 * message starts with a one-byte opcode followed by a one-byte target ID, and the offsets below
 * assume that layout.
 */
package com.android.com.digi.connector.core.facilities.firmware;

/**
 * Firmware facility constants.
 *
 */
public interface FirmwareConstants {
	/* Message fields offset*/
	int	OPCODE_OFFSET                               	= 0;
	int TARGET_OFFSET                               	= 1;
	int VERSION_OFFSET                              	= 2;
	
	/* Message field length*/
	int OPCODE_LENGTH                               	= 1;
	int TARGET_LENGTH                               	= 1;
	/**
	 * Versions are four bytes; where no version is known, the facility sends four zero bytes.
	 */
	int VERSION_LENGTH                              	= 4;
	int ACKNOWLEDGE_LENGTH                          	= 4;
	int CODESIZE_LENGTH                             	= 4;
	int CHECKSUM_LENGTH                             	= 4;
	int OFFSET_LENGTH                               	= 4;
	int BLOCK_OFFSET_LENGTH                         	= 4;
	int STATUS_LENGTH                               	= 1;
	int RESPONSETYPE_LENGTH                         	= 1;
	
	/**
	 * The facility dispatches incoming messages on the first byte, handling info request, download
	 * request, binary block, abort, complete and target reset; any other opcode gets an
	 * unknown-opcode error reply.
	 */
	byte OPCODE_FIRMWARE_TARGET_LIST             		= (byte)0x00;
	byte OPCODE_FIRMWARE_INFO_REQUEST            		= (byte)0x01;
	byte OPCODE_FIRMWARE_INFO_RESPONSE           		= (byte)0x02;
	byte OPCODE_FIRMWARE_DOWNLOAD_REQUEST        		= (byte)0x03;
	byte OPCODE_FIRMWARE_DOWNLOAD_RESPONSE       		= (byte)0x04;
	byte OPCODE_FIRMWARE_BINARY_BLOCK            		= (byte)0x05;
	byte OPCODE_FIRMWARE_BINARY_BLOCK_ACK        		= (byte)0x06;
	byte OPCODE_FIRMWARE_DOWNLOAD_ABORT          		= (byte)0x07;
	byte OPCODE_FIRMWARE_DOWNLOAD_COMPLETE       		= (byte)0x08;
	byte OPCODE_FIRMWARE_DOWNLOAD_COMPLETE_RESPONSE   	= (byte)0x09;
	byte OPCODE_REQUEST_TARGET_RESET             		= (byte)0x0A;
	byte OPCODE_FIRMWARE_DOWNLOAD_STATUS         		= (byte)0x0B;
	/**
	 * Used for all three error replies, with the error code placed at ERROR_STATUS_OFFSET.
	 */
	byte OPCODE_INVALID_FIRMWARE_TARGET          		= (byte)0x0C;
	
	int MAX_VERSION_SEGMENT_VALUE                		= 0xFF;
	/* Firmware Info Response offsets and lengths*/
	int INFO_RESPONSE_CODESIZE_OFFSET            		= 6;
	/**
	 * Offset 6 is 1 + 1 + 4, after opcode, target and version; offset 10 adds the four-byte code
	 * size, so the ID string starts at byte 10.
	 */
	int INFO_RESPONSE_ID_OFFSET                  		= 10;
	/* Firmware Download Request offsets and lengths*/
	int DOWNLOAD_REQUEST_CODESIZE_OFFSET         		= 6;
	int DOWNLOAD_REQUEST_ID_OFFSET               		= 10;
	/* Firmware Download Response offsets and lengths*/
	int DOWNLOAD_RESPONSE_RESPONSETYPE_OFFSET    		= 2;
	int DOWNLOAD_RESPONSE_TYPE_OK                		= 0;
	int DOWNLOAD_RESPONSE_TYPE_DOWNLOAD_DENIED   		= 1;
	int DOWNLOAD_RESPONSE_TYPE_FILE_TOO_LARGE    		= 2;
	int DOWNLOAD_RESPONSE_TYPE_INVALID_VERSION   		= 3;
	int DOWNLOAD_RESPONSE_TYPE_NOT_AUTHENTICATED 		= 4;
	int DOWNLOAD_RESPONSE_TYPE_NOT_ALLOWED       		= 5;
	/**
	 * REJECT is sent when there is no update implementation or it disallows updates; ERROR is sent
	 * when another update is already in progress.
	 */
	int DOWNLOAD_RESPONSE_TYPE_REJECT            		= 6;
	int DOWNLOAD_RESPONSE_TYPE_ERROR             		= 7;
	
	// Binary block
	int BINARY_BLOCK_ACK_FLAG_OFFSET             		= 2;
	int BINARY_BLOCK_OFFSET_OFFSET               		= 3;
	/**
	 * Header is opcode (0), target (1), ack flag (2) and a four-byte offset (3 to 6), so block
	 * data starts at byte 7; shorter messages are rejected as malformed.
	 */
	int BINARY_BLOCK_DATA_OFFSET                 		= 7;
	
	// Binary block ack
	int BINARY_BLOCK_ACK_OFFSET_OFFSET           		= 2;
	int BINARY_BLOCK_ACK_STATUS_OFFSET           		= 6;
	
	// Download complete offsets and lengths
	int DOWNLOAD_COMPLETE_CODESIZE_OFFSET        		= 2;
	/**
	 * Code size fills bytes 2 to 5 and the checksum bytes 6 to 9, giving a 10-byte minimum.
	 */
	int DOWNLOAD_COMPLETE_CHECKSUM_OFFSET        		= 6;
	
	int DOWNLOAD_COMPLETE_RESPONSE_CHECKSUM_OFFSET  	= 6;
	int DOWNLOAD_COMPLETE_RESPONSE_STATUS_OFFSET    	= 10;
	
	int DOWNLOAD_ABORT_STATUS_OFFSET             		= 2;
	
	int DOWNLOAD_STATUS_STATUS_OFFSET            		= 6;
	
	int ERROR_STATUS_OFFSET                      		= 2;
	
	int ERROR_STATUS_UNKNOWN_TARGET              		= 0;
	int ERROR_STATUS_UNKNOWN_OPCODE              		= 1;
	int ERROR_STATUS_MALFORMED_MESSAGE           		= 2;
	
	/* Abort reason */
	int ABORT_SERVER_CLIENT                      		= 0;
	int ABORT_DOWNLOAD_ERROR                     		= 1;
	int ABORT_INVALID_OFFSET                     		= 2;
	int ABORT_UNEXPECTED_BINARY_BLOCK            		= 3;
	int ABORT_HARDWARE_ERROR                     		= 4;
	
	/* Download complete status */
	int DOWNLOAD_COMPLETE_STATUS_OK              		= 0;
	int DOWNLOAD_COMPLETE_STATUS_CHECKSUM_ERROR  		= 1;
	int DOWNLOAD_COMPLETE_STATUS_ERROR           		= 2;
	
	// Firmware Target 0
	String TARGET_0_LABEL                        		= "Cloud Connector";
	/**
	 * The facility always adds a target 0 with updates disabled unless the implementation supplies
	 * its own target 0.
	 */
	int TARGET_0_VALUE                           		=  0;
	/**
	 * 0x500000 is 5,242,880 bytes.
	 */
	int TARGET_0_CODE_SIZE                       		= 0x500000;
}
