/*
 * Holds the constants that RCIFacility and RCIHandler share by implementing this interface: the
 * byte sizes, offsets and opcodes of the binary RCI packets, the error codes sent back, and the
 * XML tag, request and attribute names of RCI documents. RCIFacility uses the offsets to read
 * server packets and to build capability and error packets. RCIHandler matches request names and
 * wraps each answer in the reply header and end tags. Offsets count from the opcode byte at index
 * 0, and some offsets share a value because each belongs to a different packet type.
 */
package com.android.com.digi.connector.core.facilities.rci;

/**
 * Interface that contains global RCI special bytes, tags and requests.
 *
 */
public interface RCIConstants {

    // RCI facility constants.
    public static final int RCI_FACILITY_CODE = 0xA0;

    // The maximum size of a RCI packet.
    public static final int RCI_FACILITY_MAX_PACKET_SIZE = 1500;

    // RCI protocol through connector constants.
    public static final int LENGTH_OPCODE = 1;
    /**
     * A start packet holds the opcode, one algorithm byte and a 4-byte size, so its header is 1 +
     * 1 + 4 = 6 bytes uncompressed; the compressed form adds a second 4-byte size field, giving
     * 10. Data-block and end packets carry only the opcode before their payload, and an error
     * packet carries the opcode plus one error-code byte.
     */
    public static final int LENGTH_COMPRESSION_ALGORITHM = 1;
    public static final int LENGTH_BYTE_SIZE = 4;
    public static final int LENGTH_CTRL_START_UNCOMPRESSED = 6;
    public static final int LENGTH_CTRL_START_COMPRESSED = 10;
    public static final int LENGTH_CTRL_DATA_BLOCK = LENGTH_OPCODE;
    public static final int LENGTH_CTRL_END = LENGTH_OPCODE;
    public static final int LENGTH_CTRL_ERROR = LENGTH_OPCODE + 1;
    public static final int LENGTH_COMPRESSION_FLAGS = 1;
    public static final int LENGTH_NUMBER_ALGORITHMS = 1;

    public static final int INDX_OPCODE = 0;
    public static final int INDX_COMPRESSION_ALGORITHM = 1;
    /**
     * With two algorithms, sendCompressionCapabilityMessage allocates 1 + 1 + 1 + 1 * 2 = 5 bytes:
     * opcode at 0, flag at 1, count at 2 and algorithm ids at 3 and 4. The count is stored as one
     * byte, so a list longer than 255 would wrap.
     */
    public static final int INDX_NUMBER_ALGORITHMS = 2;
    public static final int INDX_COMPRESSION_ALGORITHMS = 3;
    /**
     * INDX_COMPRESSION_FLAG and INDX_COMPRESSION_ALGORITHM both equal 1: the flag belongs to
     * capability messages and the algorithm byte to start packets, so the two never meet in one
     * packet.
     */
    public static final int INDX_COMPRESSION_FLAG = 1;
    public static final int INDX_BYTE_SIZE_UNCOMPRESSED = 2;
    public static final int INDX_BYTE_SIZE_COMPRESSED = 6;
    public static final int INDX_DATA_CMD_START_UNCOMPRESSED = 6;
    public static final int INDX_DATA_CMD_START_COMPRESSED = 10;
    public static final int INDX_DATA_CMD_DATA_BLOCK = INDX_OPCODE + LENGTH_OPCODE;
    public static final int INDX_DATA_CMD_END = INDX_OPCODE + LENGTH_OPCODE;
    /**
     * writeError fills a LENGTH_CTRL_ERROR array of 2 bytes, with the opcode at 0 and the code at
     * this index.
     */
    public static final int INDX_ERROR_CODE = INDX_OPCODE + 1;

    /**
     * RCIFacility acts on the three request opcodes, on 0xB0 and on 0xE0 from the server; any
     * other opcode is ignored. Its write method sends 0xB0 messages as they are and passes every
     * other payload to RCIReply together with RCI_FACILITY_MAX_PACKET_SIZE.
     */
    public static final byte OP_CODE_CMD_REQ_START = (byte) 0x01;
    public static final byte OP_CODE_CMD_REQ_DATA_BLK = (byte) 0x02;
    public static final byte OP_CODE_CMD_REQ_END = (byte) 0x03;
    public static final byte OP_CODE_CMD_RPLY_START = (byte) 0x04;
    public static final byte OP_CODE_CMD_RPLY_DATA_BLK = (byte) 0x05;
    public static final byte OP_CODE_CMD_RPLY_END = (byte) 0x06;
    public static final byte OP_CODE_CMD_COMPRESSION_CAPABILITY = (byte) 0xB0;
    public static final byte OP_CODE_ERROR = (byte) 0xE0;

    /**
     * handleServerCompressionCapabilities answers with the device capabilities only when the
     * received flag equals COMPRESSION_FLAG_REPLY_REQUIRED; sendCompressionCapabilityMessage
     * always sets this flag.
     */
    public static final byte COMPRESSION_FLAG_NO_REPLY = (byte) 0x00;
    public static final byte COMPRESSION_FLAG_REPLY_REQUIRED = (byte) 0x01;

    /* ERROR CODES */
    public static final byte ERR_NONE = (byte) 0x00;
    /**
     * writeResponse sends ERR_FATAL when notifying or writing a reply throws.
     */
    public static final byte ERR_FATAL = (byte) 0x01;
    public static final byte ERR_XACTION_TIMEOUT = (byte) 0x02;
    public static final byte ERR_COMPRESSION_FAILURE = (byte) 0x03;
    public static final byte ERR_DECOMPRESSION_FAILURE = (byte) 0x04;
    public static final byte ERR_PROTOCOL_SEQUENCE = (byte) 0x05;

    // RCI Queries (XML).
    public static final String REQUEST_QUERY_SETTING = "query_setting"; //$NON-NLS-1$
    /**
     * RCIHandler compares request element names with these values by case-sensitive equals, while
     * the root element name is compared with RCI_REQUEST ignoring case; an unknown request name
     * yields error id 2.
     */
    public static final String REQUEST_QUERY_STATE = "query_state"; //$NON-NLS-1$
    public static final String REQUEST_SET_SETTING = "set_setting"; //$NON-NLS-1$
    public static final String REQUEST_SET_STATE = "set_state"; //$NON-NLS-1$
    public static final String REQUEST_SET_FACTORY_DEFAULT = "set_factory_default"; //$NON-NLS-1$
    public static final String REQUEST_REBOOT = "reboot"; //$NON-NLS-1$
    public static final String REQUEST_DO_COMMAND = "do_command"; //$NON-NLS-1$
    public static final String REQUEST_QUERY_DESCRIPTOR = "query_descriptor"; //$NON-NLS-1$
    
    public static final String DESCRIPTOR_DEVICE_INFO = "device_info"; //$NON-NLS-1$
    public static final String DESCRIPTOR_DEVICE_STATS = "device_stats"; //$NON-NLS-1$
    
    // RCI Tag.
    public static final String RCI_REQUEST = "rci_request"; //$NON-NLS-1$
    public static final String RCI_REQUEST_HEADER = "<rci_request version=\"1.1\">"; //$NON-NLS-1$
    public static final String RCI_REQUEST_END = "</rci_request>"; //$NON-NLS-1$

    /**
     * Every reply RCIHandler builds, and the out-of-memory reply in RCIFacility, sits between
     * RCI_REPLY_HEADER and RCI_REPLY_END.
     */
    public static final String RCI_REPLY_HEADER = "<rci_reply version=\"1.1\">"; //$NON-NLS-1$
    public static final String RCI_REPLY_END = "</rci_reply>"; //$NON-NLS-1$

    public static final String RCI_ATTR_TAG = "attr"; //$NON-NLS-1$
    public static final String RCI_ELEMENT_TAG = "element"; //$NON-NLS-1$

    public static final String RCI_DESCRIPTOR_TAG = "descriptor"; //$NON-NLS-1$
    public static final String RCI_ERROR_DESCRIPTOR_TAG = "error_descriptor"; //$NON-NLS-1$
    public static final String RCI_FORMAT_DEFINE_TAG = "format_define"; //$NON-NLS-1$
    public static final String RCI_CONDITIONAL_TAG = "conditional"; //$NON-NLS-1$
    public static final String RCI_APPLICATION_TAG = "application"; //$NON-NLS-1$
    public static final String RCI_DATA_TAG = "data"; //$NON-NLS-1$
    public static final String RCI_VALUE_TAG = "value"; //$NON-NLS-1$

    public static final String RCI_DO_COMMAND_TAG = "do_command"; //$NON-NLS-1$

    // RCI Attributes.
    public static final String ATTRIBUTE_VERSION = "version"; //$NON-NLS-1$
    public static final String ATTRIBUTE_TARGET = "target"; //$NON-NLS-1$
    public static final String ATTRIBUTE_ID = "id"; //$NON-NLS-1$
    public static final String ATTRIBUTE_DIR = "dir"; //$NON-NLS-1$
    public static final String ATTRIBUTE_NAME = "name"; //$NON-NLS-1$
    public static final String ATTRIBUTE_START = "start"; //$NON-NLS-1$
    public static final String ATTRIBUTE_SIZE = "size"; //$NON-NLS-1$
    public static final String ATTRIBUTE_OPTION = "option"; //$NON-NLS-1$
    public static final String ATTRIBUTE_ADDRESS = "addr"; //$NON-NLS-1$
    public static final String ATTRIBUTE_FILE = "file"; //$NON-NLS-1$
    public static final String ATTRIBUTE_INDEX = "index"; //$NON-NLS-1$
    public static final String ATTRIBUTE_DESC = "desc"; //$NON-NLS-1$
    public static final String ATTRIBUTE_DESC_AVAILABLE = "dscr_avail"; //$NON-NLS-1$
    public static final String ATTRIBUTE_FORMAT = "format"; //$NON-NLS-1$
    public static final String ATTRIBUTE_ACCESS = "access"; //$NON-NLS-1$
    public static final String ATTRIBUTE_TYPE = "type"; //$NON-NLS-1$
    public static final String ATTRIBUTE_VALUE = "value"; //$NON-NLS-1$
    public static final String ATTRIBUTE_MIN = "min"; //$NON-NLS-1$
    public static final String ATTRIBUTE_MAX = "max"; //$NON-NLS-1$
    public static final String ATTRIBUTE_DEFAULT = "default"; //$NON-NLS-1$
    public static final String ATTRIBUTE_UNITS = "units"; //$NON-NLS-1$
    public static final String ATTRIBUTE_PACKAGE = "package"; //$NON-NLS-1$
    public static final String ATTRIBUTE_ELEMENT = "element"; //$NON-NLS-1$

    public static final int DO_COMMAND_TARGET_FILE_SYSTEM = 0;
    public static final int DO_COMMAND_TARGET_ZIGBEE = 1;
    public static final int DO_COMMAND_TARGET_OTHER = 99;

    public static final String DO_COMMAND_FILE_SYSTEM = "file_system"; //$NON-NLS-1$
    public static final String DO_COMMAND_ZIGBEE = "zigbee"; //$NON-NLS-1$
    public static final String DO_COMMAND_FS_PUT_FILE = "put_file"; //$NON-NLS-1$
    public static final String DO_COMMAND_FS_LIST_FILES = "ls"; //$NON-NLS-1$
    public static final String DO_COMMAND_FS_GET_FILE = "get_file"; //$NON-NLS-1$
    public static final String DO_COMMAND_FS_REMOVE_FILE = "rm"; //$NON-NLS-1$

    // Regular expressions
    public static final String DO_COMMAND_START_PATTERN = "< ?do_command target ?= ?\"([^\"]+)\" ?>"; //$NON-NLS-1$
    /**
     * Matches a closing do_command tag, allowing one optional space after "<", after "/" and
     * before ">", as in "< / do_command >". The start pattern above accepts single optional spaces
     * in the same way and around "=", and captures the double-quoted target, so for <do_command
     * target="zigbee"> group 1 is zigbee.
     */
    public static final String DO_COMMAND_END_PATTERN = "< ?/ ?do_command ?>"; //$NON-NLS-1$

}
