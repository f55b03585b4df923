/*
 * Builds timestamp strings from the current clock: an ISO form in UTC, a local date-and-time form,
 * and zero-padded single calendar fields, each formatted with the US locale.
 */
package com.android.com.digi.connector.core.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date strings for data point timestamps, log prefixes and log file names.
 */
public class DateUtils {

	public static String isoDateNow() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		// The pattern writes a literal Z, so the zone must be UTC for that suffix to hold.
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date());
	}

	public static String getDateAndTimeNow() {
		return getDateString(new Date());
	}

	public static String getDateString(Date date) {
		// Uses the default time zone, unlike isoDateNow.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(date);
	}

	public static String getYear() {
		return field(Calendar.YEAR, 0, 4);
	}

	public static String getMonth() {
		// Calendar months count from 0, so 1 is added and January gives "01".
		return field(Calendar.MONTH, 1, 2);
	}

	public static String getDay() {
		return field(Calendar.DAY_OF_MONTH, 0, 2);
	}

	public static String getHour() {
		return field(Calendar.HOUR_OF_DAY, 0, 2);
	}

	public static String getMinutes() {
		return field(Calendar.MINUTE, 0, 2);
	}

	public static String getSeconds() {
		return field(Calendar.SECOND, 0, 2);
	}

	private static String field(int field, int add, int digits) {
		// The digit count builds the pattern, e.g. 2 gives "%02d", so 7 prints "07".
		return String.format(Locale.US, "%0" + digits + "d", Calendar.getInstance().get(field) + add);
	}
}
