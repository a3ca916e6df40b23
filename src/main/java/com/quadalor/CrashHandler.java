/*
 * A single shared handler takes over uncaught exceptions only once init has run; init records the
 * device text and the default handler that was installed before. Each crash is then reported and
 * passed on, so the earlier handler still gets to act.
 */
package com.quadalor;

import android.content.Context;
import android.util.Log;

import com.quadalor.util.KcUtil;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Logs an uncaught exception with the device string, saves it through KcUtil.savedToSDCard, then
 * hands it to the handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final CrashHandler instance = new CrashHandler();
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private String mDevice;

	public static CrashHandler getInstance() {
		return instance;
	}

	public void init(Context context, String device) {
		mDevice = device;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// On a repeat call the first saved handler is kept; otherwise mDefaultHandler could become
		// this object and uncaughtException would call itself.
		if (current != this) {
			mDefaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter trace = new StringWriter();
		ex.printStackTrace(new PrintWriter(trace));
		String report = mDevice + "\n" + trace;
		Log.e("CrashHandler", report);
		KcUtil.savedToSDCard(report, "crash");
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
