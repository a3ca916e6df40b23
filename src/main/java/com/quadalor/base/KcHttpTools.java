/*
 * getInstance makes a new wrapper on each call, but all of them share one stored preference;
 * before anything is saved, the endpoint reads as an empty string.
 */
package com.quadalor.base;

import android.content.Context;

/**
 * The server endpoint, kept under "jkey_url_port" so that it survives a restart.
 */
public class KcHttpTools {
	private final Context mContext;

	private KcHttpTools(Context context) {
		mContext = context;
	}

	public static KcHttpTools getInstance(Context context) {
		return new KcHttpTools(context);
	}

	public void setUrl_and_port(String urlAndPort) {
		KcUserConfig.setData(mContext, "jkey_url_port", urlAndPort);
	}

	public String getUrl_and_port() {
		return KcUserConfig.getDataString(mContext, "jkey_url_port");
	}
}
