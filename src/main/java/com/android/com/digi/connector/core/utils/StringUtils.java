package com.android.com.digi.connector.core.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * String helpers that work with literal separators and patterns.
 */
public class StringUtils {

	/**
	 * Splits the given string at every literal occurrence of the separator.
	 */
	public static String[] split(String s, String sep) {
		List<String> parts = new ArrayList<String>();
		int start = 0;
		int index;
		while ((index = s.indexOf(sep, start)) != -1) {
			parts.add(s.substring(start, index));
			start = index + sep.length();
		}
		parts.add(s.substring(start));
		return parts.toArray(new String[parts.size()]);
	}

	/**
	 * Replaces every literal occurrence of {@code pattern} in {@code s} with {@code replacement}.
	 */
	public static String replace(String s, String pattern, String replacement) {
		if (s == null || pattern == null || pattern.length() == 0)
			return s;
		return s.replace(pattern, replacement);
	}

	public static boolean contains(String s, String part) {
		return s != null && part != null && s.indexOf(part) != -1;
	}

	/**
	 * Compares two strings ignoring case; {@code null} only equals {@code null}.
	 */
	public static boolean equalsIgnoreCase(String s1, String s2) {
		if (s1 == null || s2 == null)
			return s1 == s2;
		return s1.equalsIgnoreCase(s2);
	}

	public static String arrayToString(short[] array) {
		if (array == null)
			return "null";
		StringBuilder sb = new StringBuilder("[");
		for (int i = 0; i < array.length; i++) {
			if (i > 0)
				sb.append(", ");
			sb.append(array[i]);
		}
		return sb.append("]").toString();
	}
}
