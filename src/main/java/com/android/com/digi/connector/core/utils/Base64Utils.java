package com.android.com.digi.connector.core.utils;

import java.util.Base64;

/**
 * Base64 with the standard alphabet and padding.
 */
public class Base64Utils {

	public static String encodeBytes(byte[] data) {
		return encodeBytes(data, true);
	}

	/**
	 * Encodes the data; with {@code lineBreaks} the output is cut into MIME lines.
	 */
	public static String encodeBytes(byte[] data, boolean lineBreaks) {
		return lineBreaks ? Base64.getMimeEncoder().encodeToString(data) : Base64.getEncoder().encodeToString(data);
	}

	/**
	 * Decodes the given text, or returns {@code null} when it isn't valid Base64.
	 */
	public static byte[] decode(String data) {
		if (data == null)
			return null;
		try {
			return Base64.getMimeDecoder().decode(data.trim());
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
