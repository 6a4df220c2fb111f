package com.ellaza.util;

/**
 * Stand-in for the maker's util library string helpers.
 */
public class StringUtil {

	/**
	 * True for a plain decimal number such as "27" or "3.5"; false for null, "" or other text.
	 */
	public static boolean isValidNumber(String s) {
		return s != null && s.matches("\\d+(\\.\\d+)?");
	}
}
