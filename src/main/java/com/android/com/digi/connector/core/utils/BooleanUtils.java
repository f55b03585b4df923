/*
 * True only for a trimmed "true" in any case; null gives false.
 */
package com.android.com.digi.connector.core.utils;

public class BooleanUtils {

	public static boolean parseBoolean(String value) {
		return value != null && value.trim().equalsIgnoreCase("true");
	}
}
