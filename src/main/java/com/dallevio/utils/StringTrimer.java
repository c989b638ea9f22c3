package com.dallevio.utils;

public class StringTrimer {

	/**
	 * Drops the zeros after a decimal point, and the point itself when nothing is left after it:
	 * "3.0" gives "3", "3.50" gives "3.5", "12.25" and "30" stay as they are. null gives "".
	 */
	public static String myTrim(String s) {
		if (s == null)
			return "";
		s = s.trim();
		if (s.indexOf('.') < 0)
			return s;
		int end = s.length();
		while (end > 0 && s.charAt(end - 1) == '0')
			end--;
		if (end > 0 && s.charAt(end - 1) == '.')
			end--;
		return s.substring(0, end);
	}
}
