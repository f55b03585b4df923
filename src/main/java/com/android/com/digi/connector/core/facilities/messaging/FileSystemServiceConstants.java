package com.android.com.digi.connector.core.facilities.messaging;

/**
 * Constants related with the File System Service.
 */
public interface FileSystemServiceConstants {

	/**
	 * Opcode values
	 */
	static final short GET_OPCODE         = 1;
	/**
	 * Each reply opcode is its request opcode plus one; the request classes write it as the first
	 * byte of their reply.
	 */
	static final short GET_REPLY_OPCODE   = 2;
	static final short PUT_OPCODE         = 3;
	static final short PUT_REPLY_OPCODE   = 4;
	static final short LS_OPCODE          = 5;
	static final short LS_REPLY_OPCODE    = 6;
	static final short RM_OPCODE          = 7;
	static final short RM_REPLY_OPCODE    = 8;
	/**
	 * Errors use this single opcode whatever the request type.
	 */
	static final short ERROR_OPCODE       = 200;

	/**
	 * Byte positions and sizes
	 */
	static final short PATH_OFFSET               = 1; // First byte allways the Opcode
	static final short OPCODE_LENGTH             = 1;
	static final short FLAGS_LENGTH              = 1;
	static final short OFFSET_LENGTH             = 4;
	static final short HASH_ALG_ID_LENGTH        = 1;
	static final short BYTES_NUMBER_LENGTH       = 4;

	/**
	 * Hash algorithm identifiers.
	 */
	static final short HASH_NONE = 0;  // No hash sums
	/**
	 * ListFileRequest answers this with MD5.
	 */
	static final short HASH_ANY  = 1;  // Report either CRC32 or MD5.  MD5 is preferred.
	static final short HASH_CRC32 = 2; // Report CRC32 hash sums.
	static final short HASH_MD5   = 3; // Report MD5hash sums.

	/**
	 * Put single file flags
	 */
	static final short FLAG_TRUNCATE   = 1;
	/**
	 * These are per-item flags in list replies, a separate field from FLAG_TRUNCATE, so the shared
	 * value 1 does not clash.
	 */
	static final short FLAG_FILE       = 0;
	static final short FLAG_DIRECTORY  = 1;
	static final short FLAG_LARGE_FILE = 2;

	/**
	 * Whole contents of the file.
	 */
	static final int FULL_CONTENTS	= -1;
}
