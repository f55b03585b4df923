package com.android.com.digi.connector.core.utils;

/**
 * Big-endian conversions and version strings.
 */
public class ByteUtils {

	/**
	 * Reads 4 bytes starting at {@code offset} as a big-endian int.
	 */
	public static int byteArrayToInt(byte[] b, int offset) {
		return (int)getMultiByte(b, offset, 4);
	}

	public static byte[] intToByteArray(int value) {
		return HexUtils.longTo4ByteArray(value);
	}

	/**
	 * Reads {@code len} bytes starting at {@code offset} as an unsigned big-endian number.
	 */
	public static long getMultiByte(byte[] b, int offset, int len) {
		long result = 0;
		for (int i = offset; i < offset + len; i++)
			result = (result << 8) | (b[i] & 0xFF);
		return result;
	}

	public static String toHexString(byte[] data) {
		if (data == null)
			return "";
		StringBuilder sb = new StringBuilder();
		for (byte b : data)
			sb.append(String.format("%02X", b & 0xFF));
		return sb.toString();
	}

	public static boolean compareByteArrays(byte[] a, byte[] b) {
		return java.util.Arrays.equals(a, b);
	}

	/**
	 * Converts "a.b.c.d" into 4 bytes.
	 * 
	 * @throws NumberFormatException if a part is not a number from 0 to 255.
	 * @throws ArrayIndexOutOfBoundsException if there are not exactly 4 parts.
	 */
	public static byte[] versionToByteArray(String version) {
		if (version == null)
			throw new NumberFormatException("null version");
		String[] parts = StringUtils.split(version, ".");
		if (parts.length != 4)
			throw new ArrayIndexOutOfBoundsException("Version must have 4 parts: " + version);
		byte[] result = new byte[4];
		for (int i = 0; i < 4; i++) {
			int value = Integer.parseInt(parts[i].trim());
			if (value < 0 || value > 255)
				throw new NumberFormatException("Version part out of range: " + parts[i]);
			result[i] = (byte)value;
		}
		return result;
	}

	public static String byteArrayToVersion(byte[] b) {
		return (b[0] & 0xFF) + "." + (b[1] & 0xFF) + "." + (b[2] & 0xFF) + "." + (b[3] & 0xFF);
	}
}
