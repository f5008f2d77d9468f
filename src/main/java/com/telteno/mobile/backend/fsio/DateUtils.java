package com.telteno.mobile.backend.fsio;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/** This class contains method for manipulating dates stored in string format */
public abstract class DateUtils {
	/** UTC time zone used for formatting and parsing */
	private static final TimeZone UTC = TimeZone.getTimeZone("UTC");
	
	/** @return Current date and time in ISO 8601 string format */
	public static String now() {
		return formatIso(new Date());
	}
	/**
	 * @return A date and time in ISO 8601 string format, based on
	 *         milliseconds since the epoch (January 1, 1970)
	 */
	public static String formatMillis(long millis) {
		return formatIso(new Date(millis));
	}
	/**
	 * @param date A Date
	 * @return Passed date and time in ISO 8601 format in the UTC time zone
	 */
	public static String formatIso(Date date) {
		// Fields are read in UTC, so the output always ends in 'Z' whatever the device time zone.
		GregorianCalendar cal = new GregorianCalendar(UTC);
		cal.setTime(date);
		
		// A reasonable capacity from the start
		StringBuilder isoStr = new StringBuilder(27);
		
		// First part: yyyy-MM-dd
		{
			int year = cal.get(Calendar.YEAR);
			// Pad the year to four digits
			if (year < 1000) isoStr.append('0');
			if (year < 100) isoStr.append('0');
			if (year < 10) isoStr.append('0');
			isoStr.append(year);
		}
		isoStr.append('-');
		appendPadded(isoStr, cal.get(Calendar.MONTH) + 1);
		isoStr.append('-');
		appendPadded(isoStr, cal.get(Calendar.DAY_OF_MONTH));
		
		// Separator: 'T'
		isoStr.append('T');
		
		// Second part: HH:mm:ss.SSS
		appendPadded(isoStr, cal.get(Calendar.HOUR_OF_DAY));
		isoStr.append(':');
		appendPadded(isoStr, cal.get(Calendar.MINUTE));
		isoStr.append(':');
		appendPadded(isoStr, cal.get(Calendar.SECOND));
		isoStr.append('.');
		{
			int millis = cal.get(Calendar.MILLISECOND);
			// Milliseconds are zero-filled to three digits, so 7 becomes "007".
			if (millis < 100) isoStr.append('0');
			if (millis < 10) isoStr.append('0');
			isoStr.append(millis);
		}
		// Three zeros extend milliseconds to microseconds, giving 27 characters, the length
		// parseIsoDate hands to parseFixedDate.
		isoStr.append("000Z");
		
		return isoStr.toString();
	}
	private static void appendPadded(StringBuilder builder, int value) {
		if (value < 10) {
			builder.append('0');
		}
		builder.append(value);
	}
	
	/** Parse a date
	 * @param str An ISO 8601 date string
	 * @return Date
	 */
	public static Date parseDateOrEpoch(String str) {
		// Check for some known invalid values
		if (str.length() == 0 ||
				(str.length() == 1 && str.charAt(0) == '0')) {
			// An empty string or a lone "0" maps to the epoch without trying to parse.
			return new Date(0);
		}
		
		Date dt;
		try {
			dt = parseIsoDate(str);
		// Malformatted date: reset it to epoch
		} catch (ParseException e) {
			// Any unparseable string maps to the epoch rather than failing.
			return new Date(0);
		}
		return dt;
	}
	/** Parse a date
	 * @param str An ISO 8601 date string
	 * @return Date
	 * @throws ParseException If the date string is not parseable
	 */
	public static Date parseIsoDate(String str) throws ParseException {
		Date dt = null;
		String dtFormat = null;
		int length = str.length();
		
		// The format is chosen from the length alone; a string whose length matches no known
		// layout falls to the minutes-only pattern and usually fails there.
		if (length < 17) { // yyyy-MM-dd
			dtFormat = "yyyy-MM-dd";
		} else if (length == 20) { // yyyy-MM-ddTHH:mm:ssZ
			dtFormat = "yyyy-MM-dd'T'HH:mm:ss'Z'";
		} else if (length == 24) { // yyyy-MM-ddTHH:mm:ss.SSSZ
			dtFormat = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
		} else if (length == 27) { // yyyy-MM-ddTHH:mm:ss.SSSSSSZ
			// The 27-character form is read by fixed position, because its six fractional digits
			// do not fit SimpleDateFormat's millisecond field.
			dt = parseFixedDate(str);
		} else {
			dtFormat = "yyyy-MM-dd'T'HH:mm'Z'";
		}
		if (dt == null) {
			SimpleDateFormat sdf = new SimpleDateFormat(dtFormat, Locale.ENGLISH);
			sdf.setTimeZone(UTC);
			
			dt = sdf.parse(str);
		}
		
		return dt;
	}
	private static Date parseFixedDate(String format) throws ParseException {
		try {
			// Parse fixed-length format
			int year = parseDigits(format, 0, 4);
			// Months start from zero on Calendar
			int month = parseTwoDigits(format, 5) - 1;
			int day = parseTwoDigits(format, 8);
			int hours = parseTwoDigits(format, 11);
			int min = parseTwoDigits(format, 14);
			int sec = parseTwoDigits(format, 17);
			// Only the first three fractional digits are used; the last three microsecond digits
			// are dropped.
			int millis = parseDigits(format, 20, 23);
			
			// Build a calendar based on these values
			GregorianCalendar cal = new GregorianCalendar(UTC);
			// Non-lenient, so an out-of-range field such as month 13 throws in getTime and is
			// reported as a ParseException.
			cal.setLenient(false);
			cal.set(year, month, day, hours, min, sec);
			cal.set(Calendar.MILLISECOND, millis);
			
			return cal.getTime();
			
		} catch (Exception e) {
			// Index errors and non-digit failures are all reported as ParseException at offset 0.
			throw new ParseException(e.getMessage(), 0);
		}
	}
	// Note: endex is exclusive (first index to exclude)
	private static int parseDigits(String str, int beginex, int endex) {
		int parsed = 0;
		for (int i = beginex; i < endex; i++) {
			// No digit check: a non-digit character gives a wrong value instead of an error.
			parsed = parsed * 10 + (str.charAt(i) - '0');
		}
		return parsed;
	}
	private static int parseTwoDigits(String str, int index) {
		return  (str.charAt(index) - '0') * 10 +
				(str.charAt(index+1) - '0');
	}
	/**
	 * Parse a date and time in HTTP format
	 * @param str HTTP date string
	 * @return A Date parsed from the date string
	 * @throws ParseException If the date string is malformed
	 */
	public static Date parseHttpDate(String str) throws ParseException {
		final String dtFormat = "EEE, dd MMM yyyy HH:mm:ss Z";
		SimpleDateFormat sdf = new SimpleDateFormat(dtFormat, Locale.ENGLISH);
		// The zone comes from the string itself, such as "+0000", so no default time zone is set.
		return sdf.parse(str);
	}
}
