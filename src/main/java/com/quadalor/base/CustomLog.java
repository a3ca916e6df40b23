/*
 * A static switch for i and v output: both stay silent until setPrintlog(true), and the setting is
 * shared by every caller in the process.
 */
package com.quadalor.base;

import android.util.Log;

/**
 * Log that prints only while printing is on (config.properties istestv=yes).
 */
public class CustomLog {
	private static boolean printlog = false;

	public static void setPrintlog(boolean print) {
		printlog = print;
	}

	public static void i(String tag, String msg) {
		if (printlog)
			Log.i(tag, msg);
	}

	public static void v(String tag, String msg) {
		if (printlog)
			Log.v(tag, msg);
	}
}
