package com.android.com.digi.connector.core.facilities.rci.descriptor;

/**
 * This interface declares all the descriptor used for the query descriptor.
 * 
 * Any class implementing this interface will be able to use the public
 * constants without having to instantiate this class directly.
 */
public interface DescriptorTypes {
	
	/** String-based type. */
	public static final String STRING_TYPE = "string";
	/** Multi-line string type. */
	public static final String MULTILINE_STRING_TYPE = "multiline_string";
	/** Password type. */
	public static final String PASSWORD_TYPE = "password";
	/** Signed 32-bit integer type. */
	public static final String INT32_TYPE = "int32";
	/** Unsigned 32-bit integer type. */
	public static final String UINT32_TYPE = "uint32";
	/** Hexadecimal 32-bit integer type. */
	public static final String HEX32_TYPE = "hex32";
	/** Hexadecimal 32-bit integer type with 0x prefix. */
	public static final String X_HEX32_TYPE = "0x_hex32";
	/** Floating point numeric type. */
	public static final String FLOAT_TYPE = "float";
	/** Enumeration type. */
	public static final String ENUM_TYPE = "enum";
	/** multi-select version of enum type. */
	public static final String ENUM_MULTI_TYPE = "enum_multi";
	/** Special on/off enumeration. */
	public static final String ON_OFF_TYPE = "on_off";
	/** Special true/false enumeration. */
	public static final String BOOLEAN_TYPE = "boolean";
	/** IPv4 address type. */
	public static final String IPV4_TYPE = "ipv4";
	/** IPv4 Fully Qualified Domain Name. */
	public static final String FQDNV4_TYPE = "fqdnv4";
	/** IPv6 Fully Qualified Domain Name. */
	public static final String FQDNV6_TYPE = "fqdnv6";
	/** Multi type. */
	public static final String MULTI_TYPE = "multi";
	/** List type. */
	public static final String LIST_TYPE = "list";
	/** Raw data. */
	public static final String RAW_DATA_TYPE = "raw_data";
	/** XBee Extended Address type. */
	public static final String XBEE_EXT_ADDR_TYPE = "xbee_ext_addr";
	/** File name type. */
	public static final String FILE_NAME_TYPE = "file_name";
	/** MAC address type. */
	public static final String MAC_ADDR_TYPE = "mac_addr";
	/** Date and time type. */
	public static final String DATE_TIME_TYPE = "datetime";
	/** No type declared. */
	public static final String NONE_TYPE = "none";
}
