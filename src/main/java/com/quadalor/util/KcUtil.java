/*
 * These helpers hold no state of their own: what they keep lives in KcUserConfig and their server
 * work goes through KcCoreService. Callers see results later by reading preferences or receiving
 * broadcasts, not through return values. The network-calling methods block until the reply
 * arrives.
 */
package com.quadalor.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.CallLog;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.Log;

import com.quadalor.DfineAction;
import com.quadalor.activity.frame.AllRightSiteAct;
import com.quadalor.activity.frame.MainActivity;
import com.quadalor.base.KcUserConfig;
import com.quadalor.service.KcCoreService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class KcUtil {
	private static final String TAG = "KcUtil";

	/** Appends the text to the file "name.txt" on the SD card while DfineAction.issaveLog is on. */
	public static void savedToSDCard(String text, String name) {
		// The check comes first, so with saving off nothing touches storage.
		if (!DfineAction.issaveLog) {
			return;
		}
		try (FileOutputStream out = new FileOutputStream(
				new File(Environment.getExternalStorageDirectory(), name + ".txt"), true)) {
			out.write((text + "\n").getBytes("UTF-8"));
		} catch (Exception e) {
			Log.e(TAG, "savedToSDCard", e);
		}
	}

	public static String getAppVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	/** Keeps the time of the first launch. */
	public static void setInstallTime(Context context) {
		// Only an empty value counts as unset, so the millisecond time is written once and then
		// kept.
		if (KcUserConfig.getDataString(context, "jkey_install_time").length() == 0) {
			KcUserConfig.setData(context, "jkey_install_time", String.valueOf(System.currentTimeMillis()));
		}
	}

	/** Fetches the account's balance (BASICBALANCE). */
	public static void startLoadInfo(Context context) {
		// authType_UID adds the stored uid and hashed password, and the fields of a successful
		// reply are saved under their own names.
		KcCoreService.requstConfigAppMethod(context, "user/balance", null, DfineAction.authType_UID);
	}

	public static void loadUserInfoForUid(Context context) {
		KcCoreService.requstConfigAppMethod(context, "user/info", null, DfineAction.authType_UID);
	}

	/** Records the install without and with uid while each flag is raised; an accepted record lowers it. */
	public static void uploadRecordInstall(Context context) {
		if (KcUserConfig.getDataBoolean(context, "recordinstall_no_uid", false)
				&& recordInstall(context, DfineAction.authType_AUTO)) {
			KcUserConfig.setData(context, "recordinstall_no_uid", false);
		}
		if (KcUserConfig.getDataBoolean(context, "recordinstall_with_uid", false)
				&& KcUserConfig.checkHasAccount(context) && recordInstall(context, DfineAction.authType_UID)) {
			KcUserConfig.setData(context, "recordinstall_with_uid", false);
		}
	}

	private static boolean recordInstall(Context context, String authType) {
		return KcCoreService.requst(context, "statistic/record_install", null, authType)
				.optInt(DfineAction.RESULT, -1) == 0;
	}

	/** Reads the contacts and the call log and announces them with DfineAction.REFERSHLISTACTION. */
	public static void loadContactACallLog(Context context) {
		Intent intent = new Intent(DfineAction.REFERSHLISTACTION);
		// Both queries run synchronously before the broadcast; a failure in one leaves its own
		// list empty without affecting the other.
		intent.putStringArrayListExtra("contacts", query(context, Phone.CONTENT_URI, Phone.DISPLAY_NAME, Phone.NUMBER));
		intent.putStringArrayListExtra("calllog",
				query(context, CallLog.Calls.CONTENT_URI, CallLog.Calls.CACHED_NAME, CallLog.Calls.NUMBER));
		context.sendBroadcast(intent);
	}

	/** "name:number" for each row; empty when the provider is missing or refuses. */
	private static ArrayList<String> query(Context context, Uri uri, String name, String number) {
		ArrayList<String> rows = new ArrayList<String>();
		try (Cursor c = context.getContentResolver().query(uri, new String[] { name, number }, null, null, null)) {
			// A null cursor ends the loop at once; a row without a cached name gives "null:"
			// followed by the number.
			while (c != null && c.moveToNext()) {
				rows.add(c.getString(0) + ":" + c.getString(1));
			}
		} catch (Exception e) {
			Log.e(TAG, "query " + uri, e);
		}
		return rows;
	}

	/**
	 * An agadspace:// link that carries a web address opens that page in AllRightSiteAct; any
	 * other link opens the main screen with the bundle.
	 */
	public static void showInView(String link, Context context, int type, Bundle bundle) {
		Intent intent = new Intent();
		// A link without image_head leaves address empty, which fails both scheme checks and
		// routes to MainActivity.
		String address = link.startsWith(DfineAction.image_head) ? link.substring(DfineAction.image_head.length()) : "";
		if (address.startsWith("http://") || address.startsWith("https://")) {
			intent.setClass(context, AllRightSiteAct.class).putExtra("ad_url", address);
		} else {
			intent.setClass(context, MainActivity.class);
			if (bundle != null) {
				intent.putExtras(bundle);
			}
		}
		// NEW_TASK lets callers pass a non-activity context, such as the application.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
