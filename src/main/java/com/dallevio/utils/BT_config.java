package com.dallevio.utils;

public class BT_config {
	final static String CONFIG_FILE = "user.conf";
	final static String APP_DATA = "app.dat";

	static String checkNull(String str) {
		if (str == null)
			str = "";
		return str;
	}

	/**
	 * Returns 0 instead of throwing for null or text that does not parse.
	 */
	static long readLong(String str) {

		try {
			return Long.parseLong(str);
		} catch (Exception e) {
			return 0;
		}
	}

}
