package com.android.com.digi.connector.core.utils;

/**
 * Conversions between byte arrays, hexadecimal strings and big-endian numbers.
 */
public class HexUtils {

	public static String byteArrayToHexString(byte[] data) {
		return ByteUtils.toHexString(data);
	}

	/**
	 * Reads the whole array as a big-endian number.
	 */
	public static int byteArrayToInt(byte[] b) {
		return byteArrayToInt(b, b.length, 0);
	}

	/**
	 * Reads {@code length} bytes from index 0 as a big-endian number.
	 */
	public static int byteArrayToInt(byte[] b, int length) {
		return byteArrayToInt(b, length, 0);
	}

	/**
	 * Reads {@code length} bytes starting at {@code offset} as a big-endian number.
	 */
	public static int byteArrayToInt(byte[] b, int length, int offset) {
		// Four bytes 0xFFFFFFFF read as -1.
		return (int)ByteUtils.getMultiByte(b, offset, length);
	}

	/**
	 * Returns the low 32 bits of the value, big-endian.
	 */
	public static byte[] longTo4ByteArray(long value) {
		return new byte[] {(byte)(value >> 24), (byte)(value >> 16), (byte)(value >> 8), (byte)value};
	}

	/**
	 * Returns the value as 8 bytes, big-endian.
	 */
	public static byte[] longToByteArray(long value) {
		byte[] result = new byte[8];
		for (int i = 7; i >= 0; i--) {
			result[i] = (byte)value;
			value >>= 8;
		}
		return result;
	}

	public static byte[] hexStringToByteArray(String hex) {
		hex = hex.trim();
		if (hex.startsWith("0x") || hex.startsWith("0X"))
			hex = hex.substring(2);
		if (hex.length() % 2 != 0)
			hex = "0" + hex;
		byte[] result = new byte[hex.length() / 2];
		for (int i = 0; i < result.length; i++)
			result[i] = (byte)Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		return result;
	}
}
