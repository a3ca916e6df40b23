/*
 * Every accessor opens the same private file, so a key written by one setter is seen by every
 * reader in the app. A missing key reads as the empty string, 0 or the caller's default.
 */
package com.quadalor.base;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in the SharedPreferences file "PREFS_KC2011".
 */
public class KcUserConfig {
	public static final String JKEY_YESORNOT_SHOW = "JKEY_YESORNOT_SHOW";
	public static final String JKEY_AGREE_SERVISE = "JKEY_AGREE_SERVISE";
	public static final String Index_Ad_Url = "Index_Ad_Url";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("PREFS_KC2011", Context.MODE_PRIVATE);
	}

	public static String getDataString(Context context, String key) {
		return getDataString(context, key, "");
	}

	public static String getDataString(Context context, String key, String defValue) {
		return prefs(context).getString(key, defValue);
	}

	public static int getDataInt(Context context, String key) {
		return prefs(context).getInt(key, 0);
	}

	public static boolean getDataBoolean(Context context, String key, boolean defValue) {
		return prefs(context).getBoolean(key, defValue);
	}

	/** A null value removes the key. */
	public static void setData(Context context, String key, String value) {
		// commit returns only after the write, so the value is on disk even if the process ends
		// right after.
		prefs(context).edit().putString(key, value).commit();
	}

	public static void setData(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).commit();
	}

	public static void setData(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).commit();
	}

	/** An account is kept once both its uid and its password are stored. */
	public static boolean checkHasAccount(Context context) {
		// Because a missing key reads as "", a stored empty string also counts as no account.
		return getDataString(context, "PREFS_ID_OF_KC").length() > 0
				&& getDataString(context, "PREFS_PASSWORD_OF_KC").length() > 0;
	}
}
