/*
 * Application entry point that keeps the application context in a static field, installs the crash
 * handler tagged with device brand and model, seeds the server address on first run and starts the
 * access point test thread. It also tracks open activities so exit() can finish them in one pass.
 */
package com.quadalor;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.ixvovia.agcall.R;
import com.quadalor.base.KcHttpTools;
import com.quadalor.base.KcUserConfig;

import java.util.LinkedList;
import java.util.List;

public class KcApplication extends Application {

	private List<Activity> activityList = new LinkedList<Activity>();
	private static KcApplication instance;
	public static Context mContext;

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getApplicationContext();
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(this, Build.BRAND + ":" + Build.MODEL);
		// Only when nothing is saved under jkey_url_port; an address saved by an earlier run is
		// left as is.
		if (null == KcUserConfig.getDataString(mContext, "jkey_url_port")
				|| "".equals(KcUserConfig.getDataString(mContext, "jkey_url_port"))){
			KcHttpTools.getInstance(mContext)
					.setUrl_and_port(getContext().getResources().getString(R.string.uri_and_port));
		}

		KcTestAccessPoint testAccessPoint = new KcTestAccessPoint(mContext);
		testAccessPoint.setPriority(Thread.MAX_PRIORITY);
		testAccessPoint.start();
	}

	/**
	 * Returns the object in instance, creating one on the first call; onCreate never assigns this
	 * field, so the activity list used by callers lives on the object created here.
	 */
	public static KcApplication getInstance() {
		if (instance == null)
			instance = new KcApplication();
		return instance;
	}

	public static Context getContext() {
		return mContext;
	}

	public void addActivity(Activity activity) {
		if (activityList == null)
			activityList = new LinkedList<Activity>();
		activityList.add(activity);
	}

	public int getActivitySize() {
		return activityList == null ? 0 : activityList.size();
	}

	public List<Activity> getActivitys() {
		return activityList;
	}

	public void exit() {
		if (activityList == null)
			return;
		for (Activity activity : activityList) {
			if (activity != null) {
				activity.finish();
			}
		}
		activityList.clear();
		// With the list nulled, addActivity builds a new one and getActivitySize reports 0 until
		// then.
		activityList = null;
	}

	public void exitActivity(Activity activity) {
		if (activity != null) {
			activity.finish();
		}
	}

}
