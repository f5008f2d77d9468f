package com.telteno.mobile.backend.net;

import java.util.List;

/**
 * 
 * Various string comparison and conversion utilities.
 * 
 */
public abstract class StringUtil {

	/**
	 * Lower-case digits, so toHex yields output like "0a" and never "0A".
	 */
	private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();


	/**
	 * Two nulls count as equal; a single null never equals a string.
	 */
	public static boolean equalStrings(String str1, String str2) {
		if (str1 == null && str2 == null) {
			return true;
		}

		if (str1 == null || str2 == null) {
			return false;
		}

		return str1.equals(str2);

	}

	/**
	 * This is an order-sensitive, element-by-element comparison; null elements compare equal to
	 * null.
	 */
	public static boolean equalLists(List<String> list1, List<String> list2) {
		if (list1 == null && list2 == null) {
			return true;
		}
		// The same instance or two nulls short-circuit before any size check.
		if (list1 == list2) {
			return true;
		}
		if (list1 == null || list2 == null) {
			return false;
		}

		int count = list1.size();

		if (count != list2.size()) {
			return false;
		}

		for (int i = 0; i < count; ++i) {
			if (!equalStrings(list1.get(i), list2.get(i))) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Each byte gives exactly two characters; for example {0x0A, (byte) 0xFF} gives "0aff". A null
	 * array throws.
	 */
	public static String toHex(byte[] aBytes) {

		int count = aBytes.length;
		StringBuilder sb = new StringBuilder(count * 2);
		sb.setLength(count * 2);
		int index = 0;
		for (int i = 0; i < count; ++i) {
			int val = aBytes[i];
			// val is sign-extended (for example 0xFF becomes -1), so masking with 0xF after the
			// shift is needed to stay in 0..15.
			sb.setCharAt(index++, HEX_DIGITS[val >> 4 & 0xF]);
			sb.setCharAt(index++, HEX_DIGITS[val & 0xF]);
		}
		return sb.toString();
	}

	/**
	 * Truncate string to defined maximum length.
	 *
	 * @param aStr full string
	 * @param aMaxLen maximum length to be returned
	 * @return string not longer than given maximum value
	 */
	public static String truncate(String aStr, int aMaxLen) {
		// A null input is returned as null. A negative aMaxLen with a non-empty string throws from
		// substring.
		String result = aStr;

		if (aStr != null) {
			if (aStr.length() > aMaxLen) {
				// strip trailing characters
				result = aStr.substring(0, aMaxLen);
			}
		}

		return result;
	}
}
