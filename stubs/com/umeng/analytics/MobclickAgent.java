/*
 * Only logs each call; the real library sends events to its service.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics SDK, which is not served: it only logs what the app reports.
 */
public class MobclickAgent {
	public static void onError(Context context) {
		Log.i("MobclickAgent", "onError " + context.getClass().getName());
	}

	public static void onEvent(Context context, String event) {
		Log.i("MobclickAgent", "onEvent " + event);
	}
}
