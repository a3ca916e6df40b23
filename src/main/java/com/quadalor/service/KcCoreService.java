/*
 * Every request is the saved endpoint plus the interface path, with the parameters URL-encoded
 * into the query. A failure of any kind becomes DfineAction.defaultResult. The JSON variants parse
 * that text, and keepReply copies a successful reply into preferences, so later code reads its
 * fields by name; requstServiceMethod instead broadcasts the raw text.
 */
package com.quadalor.service;

import android.content.Context;
import android.content.Intent;

import com.quadalor.DfineAction;
import com.quadalor.base.KcHttpTools;
import com.quadalor.base.KcUserConfig;
import com.quadalor.util.KcMd5;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * Calls to the app's server: GET &lt;endpoint&gt;/&lt;interface&gt;?&lt;params&gt;, answered with a JSON
 * object whose "result" is 0 on success.
 */
public class KcCoreService {

	/** The reply's text, or DfineAction.defaultResult when the request fails. */
	public static String requstText(Context context, String inter, Hashtable<String, String> params, String authType) {
		// Copying means adding uid and pwd never changes the caller's table.
		Hashtable<String, String> all = new Hashtable<String, String>();
		if (params != null) {
			all.putAll(params);
		}
		// Only authType_UID adds credentials; any other type, authType_AUTO included, sends the
		// parameters alone.
		if (DfineAction.authType_UID.equals(authType)) {
			all.put("uid", KcUserConfig.getDataString(context, "PREFS_ID_OF_KC"));
			all.put("pwd", KcMd5.md5(KcUserConfig.getDataString(context, "PREFS_PASSWORD_OF_KC")));
		}
		HttpURLConnection conn = null;
		try {
			StringBuilder url = new StringBuilder(KcHttpTools.getInstance(context).getUrl_and_port()).append('/')
					.append(inter).append('?');
			// Hashtable order is unspecified, so the parameter order in the URL can vary; every
			// pair ends with &, so two entries give a=1&b=2&.
			for (Map.Entry<String, String> e : all.entrySet()) {
				url.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8")).append('&');
			}
			conn = (HttpURLConnection) new URL(url.toString()).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			return DfineAction.defaultResult;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public static JSONObject requst(Context context, String inter, Hashtable<String, String> params, String authType) {
		try {
			return new JSONObject(requstText(context, inter, params, authType));
		} catch (JSONException e) {
			try {
				// The default reply is parsed too; if it were not valid JSON, the
				// IllegalStateException would surface that instead of returning null.
				return new JSONObject(DfineAction.defaultResult);
			} catch (JSONException never) {
				throw new IllegalStateException(never);
			}
		}
	}

	/** Stores the reply's fields, but result and reason, under their own names. */
	private static boolean keepReply(Context context, JSONObject json) {
		// A missing result reads as -1, so a reply without one counts as a failure and nothing is
		// stored.
		if (json.optInt(DfineAction.RESULT, -1) != 0) {
			return false;
		}
		for (Iterator<String> keys = json.keys(); keys.hasNext();) {
			String key = keys.next();
			if (!DfineAction.RESULT.equals(key) && !DfineAction.REASON.equals(key)) {
				// Each key is written in its own commit; nested objects and arrays are stored as
				// their JSON text.
				KcUserConfig.setData(context, key, json.optString(key));
			}
		}
		return true;
	}

	/** Asks for the newest version; true when the endpoint answered with success. */
	public static Boolean requstUpdate(Context context, String inter, String action, String authType) {
		Hashtable<String, String> params = new Hashtable<String, String>();
		// The request carries only v, and success stores every reply field through keepReply.
		params.put("v", DfineAction.v);
		return keepReply(context, requst(context, inter, params, authType));
	}

	public static void requstConfigAppMethod(Context context, String inter, Hashtable<String, String> params,
			String authType) {
		keepReply(context, requst(context, inter, params, authType));
	}

	/** Sends the reply out as a broadcast under action, its text under DfineAction.MSG. */
	public static void requstServiceMethod(Context context, String inter, Hashtable<String, String> params,
			String action, String authType) {
		Intent intent = new Intent(action);
		intent.putExtra(DfineAction.MSG, requstText(context, inter, params, authType));
		context.sendBroadcast(intent);
	}
}
