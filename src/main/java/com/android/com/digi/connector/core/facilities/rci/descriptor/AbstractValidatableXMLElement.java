/*
 * Holds the type, min, max and value that a descriptor node carries as strings, and decides
 * whether a candidate value fits them. validateValue picks a check by type name. String lengths
 * and numbers are held to min and max. Hex, address, host, MAC, boolean and on/off forms are
 * matched by pattern, and enum values are looked up through getValue(String). Bounds that don't
 * parse as numbers are ignored, and any runtime exception during a check counts as invalid.
 */
package com.android.com.digi.connector.core.facilities.rci.descriptor;

import com.android.com.digi.connector.core.utils.StringUtils;

import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.format.DateTimeParseException;

/**
 * A descriptor node with a type, bounds and a value, that checks a value against them.
 */
public abstract class AbstractValidatableXMLElement extends AbstractXMLElement implements DescriptorTypes {

	protected String type;
	protected String min;
	protected String max;
	protected String value;

	public AbstractValidatableXMLElement(QueryDescriptor queryDescriptor) {
		super(queryDescriptor);
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMin() {
		return min;
	}

	public void setMin(String min) {
		this.min = min;
	}

	public String getMax() {
		return max;
	}

	public void setMax(String max) {
		this.max = max;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Returns whether the value is valid for this node's type and bounds. Never throws.
	 */
	public boolean validateValue(String value) {
		// A null value is checked as the empty string, so it passes a string type only if min
		// allows length 0.
		if (value == null)
			value = "";
		try {
			// Strings are bounded by length, not content: with min "1" and max "8", both "" and a
			// 9-character value fail.
			if (STRING_TYPE.equals(type) || MULTILINE_STRING_TYPE.equals(type) || PASSWORD_TYPE.equals(type))
				return inRange(value.length());
			if (INT32_TYPE.equals(type)) {
				// Parsed as a long, so values just outside the int range fail the range test
				// instead of throwing; "  42 " is trimmed to 42.
				long number = Long.parseLong(value.trim());
				return number >= Integer.MIN_VALUE && number <= Integer.MAX_VALUE && inRange(number);
			}
			if (UINT32_TYPE.equals(type)) {
				long number = Long.parseLong(value.trim());
				// Accepts up to 0xFFFFFFFF; "-1" fails.
				return number >= 0 && number <= 0xFFFFFFFFL && inRange(number);
			}
			if (FLOAT_TYPE.equals(type)) {
				double number = Double.parseDouble(value.trim());
				// "NaN" parses but is rejected; infinities still go through inRange.
				return !Double.isNaN(number) && inRange(number);
			}
			if (HEX32_TYPE.equals(type))
				return isHex32(value);
			if (X_HEX32_TYPE.equals(type))
				return (value.startsWith("0x") || value.startsWith("0X")) && isHex32(value.substring(2));
			if (ENUM_TYPE.equals(type))
				return getValue(value) != null;
			if (ENUM_MULTI_TYPE.equals(type)) {
				// Each comma-separated part must pass on its own after trimming, so "a, b" checks
				// "a" and "b".
				String[] parts = StringUtils.split(value, ",");
				for (int i = 0; i < parts.length; i++) {
					if (getValue(parts[i].trim()) == null)
						return false;
				}
				return true;
			}
			// Only these exact lower-case words are accepted.
			if (ON_OFF_TYPE.equals(type))
				return value.equals("on") || value.equals("off");
			if (BOOLEAN_TYPE.equals(type))
				return value.equals("true") || value.equals("false");
			if (IPV4_TYPE.equals(type))
				return isIPv4(value);
			if (FQDNV4_TYPE.equals(type))
				return isIPv4(value) || isHostName(value);
			if (FQDNV6_TYPE.equals(type))
				return isIPv6(value) || isHostName(value);
			// Six colon-separated pairs of hex digits in either case; dashes as separators don't
			// match.
			if (MAC_ADDR_TYPE.equals(type))
				return value.matches("[0-9A-Fa-f]{2}(:[0-9A-Fa-f]{2}){5}");
			if (DATE_TIME_TYPE.equals(type))
				return isDateTime(value);
			// Any other type: only numeric bounds are checked.
			if (isNumber(min) || isNumber(max))
				return inRange(Double.parseDouble(value.trim()));
			return true;
		} catch (RuntimeException e) {
			// Parse errors such as NumberFormatException, and a DateTimeParseException from
			// isDateTime, end up here as invalid.
			return false;
		}
	}

	/**
	 * Both bounds are inclusive, and a bound that doesn't parse as a number is skipped, so a min
	 * of "abc" sets no lower limit.
	 */
	private boolean inRange(double number) {
		if (isNumber(min) && number < Double.parseDouble(min))
			return false;
		if (isNumber(max) && number > Double.parseDouble(max))
			return false;
		return true;
	}

	private static boolean isNumber(String s) {
		if (s == null)
			return false;
		try {
			Double.parseDouble(s);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	private static boolean isHex32(String s) {
		// One to eight hex digits with no prefix: "FFFFFFFF" passes and nine digits fail.
		return s.matches("[0-9A-Fa-f]{1,8}");
	}

	private static boolean isIPv4(String s) {
		if (!s.matches("\\d{1,3}(\\.\\d{1,3}){3}"))
			return false;
		String[] parts = StringUtils.split(s, ".");
		for (int i = 0; i < parts.length; i++) {
			if (Integer.parseInt(parts[i]) > 255)
				return false;
		}
		return true;
	}

	private static boolean isIPv6(String s) {
		if (!s.matches("[0-9A-Fa-f:.]+") || s.indexOf(':') == -1)
			return false;
		int doubleColon = s.indexOf("::");
		if (doubleColon != -1 && s.indexOf("::", doubleColon + 1) != -1)
			return false;
		String[] groups = StringUtils.split(s, ":");
		int count = 0;
		for (int i = 0; i < groups.length; i++) {
			// Empty pieces, from "::" or at either end, are skipped and not counted.
			if (groups[i].length() == 0)
				continue;
			if (i == groups.length - 1 && groups[i].indexOf('.') != -1) {
				if (!isIPv4(groups[i]))
					return false;
				count += 2;
			} else if (groups[i].matches("[0-9A-Fa-f]{1,4}")) {
				count++;
			} else {
				return false;
			}
		}
		return doubleColon == -1 ? count == 8 : count < 8;
	}

	/**
	 * Allows up to 255 characters and drops one trailing dot. Each label is 1 to 63 letters or
	 * digits, with hyphens only inside, so "-a.com" fails.
	 */
	private static boolean isHostName(String s) {
		if (s.length() == 0 || s.length() > 255)
			return false;
		String[] labels = StringUtils.split(s.endsWith(".") ? s.substring(0, s.length() - 1) : s, ".");
		for (int i = 0; i < labels.length; i++) {
			if (!labels[i].matches("[A-Za-z0-9]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?"))
				return false;
		}
		return true;
	}

	/**
	 * Tried first as a date-time with an offset, such as a trailing Z or +02:00, then as a local
	 * date-time. If both fail, the second exception goes up to validateValue.
	 */
	private static boolean isDateTime(String s) {
		try {
			OffsetDateTime.parse(s);
			return true;
		} catch (DateTimeParseException e) {
			LocalDateTime.parse(s);
			return true;
		}
	}
}
