package com.dallevio.utils;

import android.util.Log;

public class BT_debugger {

	/**
	 * Every message is logged at warning level under the tag ZZ.
	 */
	public static void showIt(String messageToPrint) {
		String LOGTAG = "ZZ";
		Log.w(LOGTAG, messageToPrint);		
	}

}
