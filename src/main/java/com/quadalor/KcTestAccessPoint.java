/*
 * Background thread run at startup to find a reachable server, recording its outcome as an int
 * under jkey_testaccesspointstate. It first tries the current address with a config/update
 * request; if that fails it walks the preset address list and switches KcHttpTools to the first
 * address that answers. When nothing answers it shows KcDialogActivity, only while
 * isActivityLiving is true.
 */
package com.quadalor;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ixvovia.agcall.R;
import com.quadalor.activity.ui.KcDialogActivity;
import com.quadalor.base.KcHttpTools;
import com.quadalor.base.KcNetWorkTools;
import com.quadalor.base.KcUserConfig;
import com.quadalor.service.KcCoreService;

import java.util.ArrayList;
import java.util.Hashtable;

public class KcTestAccessPoint extends Thread {
	public static int MSG_NONETWORK = 100;
	public static int MSG_NOLINKNETWORK = 200;
	public static int MSG_CONVERTNETWORK = 300;
	public static int MSG_MOREPOINT_ONE_OK = 400;
	public static boolean isIntentOver = false;

	public static boolean isActivityLiving = false;
	private Context mContext;

	public static String isSuccess = null;
	private String[] addr_urls = null;
	private ArrayList<String> ipsList = new ArrayList<String>();
	private Hashtable<String, String> appParams = new Hashtable<String, String>();

	public KcTestAccessPoint(Context context) {
		mContext = context;
	}

	@Override
	public void run() {

		// Reset first so isCurrentNetworkAvailable does not see the previous run's failure code
		// while this test is in progress.
		KcUserConfig.setData(mContext, "jkey_testaccesspointstate", 0);
		if (!KcNetWorkTools.isNetworkAvailable(mContext)) {
			KcUserConfig.setData(mContext, "jkey_testaccesspointstate", MSG_NONETWORK);

			try {
				// Waits 2100 ms before checking isActivityLiving, so an activity that comes up in
				// that time still gets the error dialog.
				sleep(2100);
			} catch (InterruptedException e1) {
				Log.e("KcTestAccessPoint", "Information=", e1);
			}
			if (isActivityLiving) {
				Intent intent = new Intent(mContext, KcDialogActivity.class);
				intent.putExtra("NetworkError", true);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			} else {
				Log.i("KcTestAccessPoint", "网络不通但软件界面不存活！");
			}
			isSuccess = "no";
			return;
		}

		Boolean result = KcCoreService.requstUpdate(mContext, "config/update", "com.quadalor.action.upgrade", "auto");
		Log.i("KcTestAccessPoint", "结果b1=" + result);
		if (result) {
			appParams.clear();
			appParams.put("flag", KcUserConfig.getDataString(mContext, "APPSERVER_DEFAULT_CONFIG"));
			KcCoreService.requstConfigAppMethod(mContext, "config/app", appParams, "auto");
			isSuccess = "no";
		} else {
			// 没有保存可用的地址列表时，逐个尝试预置的接入点
			if (KcUserConfig.getDataString(mContext, "addr_ip_list")
					.trim().length() < 5) {
				addr_urls = DfineAction.res.getStringArray(R.array.uri_ports);
				setListData(ipsList, addr_urls);
				if (getResqust(ipsList)) {
					return;
				}
				addr_urls = null;
			}
			// isIntentOver is static and set only after the dialog is actually started, so the
			// failure dialog opens at most once per process from this branch.
			if (!isIntentOver) {
				Log.i("KcTestAccessPoint", "KcTestAccessPoint最终没通走了！");
				KcUserConfig.setData(mContext, "jkey_testaccesspointstate", MSG_CONVERTNETWORK);
				if (isActivityLiving) {
					Intent intent = new Intent(mContext, KcDialogActivity.class);
					intent.putExtra("NetworkError", true);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
					isIntentOver = true;
				} else {
					Log.i("KcTestAccessPoint", "软件界面不存活！");
				}
			}
		}
	}

	/**
	 * Always tests the head of the list; in run the argument is the ipsList field itself, so
	 * removing the failed head from ipsList shrinks list and the loop moves on. On the first
	 * success the remaining list, working address first, is saved under addr_ip_list and true is
	 * returned; when all fail the saved list is cleared and false is returned.
	 */
	public boolean getResqust(ArrayList<String> list) {
		while (list.size() > 0) {
			int index = 0;
			Log.i("KcTestAccessPoint", "port" + index + ":" + list.get(index));
			KcHttpTools.getInstance(mContext).setUrl_and_port(list.get(index));
			Boolean result = KcCoreService.requstUpdate(mContext, "config/update", "com.quadalor.action.upgrade", "auto");
			Log.i("KcTestAccessPoint", "结果b2=" + result);
			if (!result) {
				ipsList.remove(index);
			} else {
				appParams.clear();
				appParams.put("flag", KcUserConfig.getDataString(mContext, "APPSERVER_DEFAULT_CONFIG"));
				KcCoreService.requstConfigAppMethod(mContext, "config/app", appParams, "auto");
				KcUserConfig.setData(mContext, "addr_ip_list", getIpListStr(list));
				// If MSG_MOREPOINT_ONE_OK is already stored, the second address switch is skipped
				// and only logged.
				if (KcUserConfig.getDataInt(mContext, "jkey_testaccesspointstate") == MSG_MOREPOINT_ONE_OK) {
					Log.i("KcTestAccessPoint", "检测MSG_MOREPOINT_ONE_OK，TestAccessPoint不存！");
				} else {
					KcHttpTools.getInstance(mContext).setUrl_and_port(list.get(index));
					Log.i("KcTestAccessPoint", "Application里setUrl_and_port地址=" + list.get(index));
				}
				isSuccess = "no";
				return true;
			}
		}
		KcUserConfig.setData(mContext, "addr_ip_list", "");
		return false;

	}

	/**
	 * Any nonzero state, including MSG_NONETWORK and MSG_CONVERTNETWORK, opens the network error
	 * dialog and returns false; 0 returns true with no side effects.
	 */
	public static boolean isCurrentNetworkAvailable(Context context) {
		boolean res = true;
		if (KcUserConfig.getDataInt(context, "jkey_testaccesspointstate") != 0) {
			Intent intent = new Intent(context, KcDialogActivity.class);
			intent.putExtra("NetworkError", true);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			res = false;
		}
		return res;

	}

	public void setListData(ArrayList<String> ipsList, String[] urls) {
		if (null == ipsList) {
			ipsList = new ArrayList<String>();
		}
		for (int i = 0; i < urls.length; i++) {
			if (!(urls[i].contains("http://"))) {
				urls[i] = "http://" + addr_urls[i];
			}
			ipsList.add(urls[i]);
		}
	}

	/**
	 * Joins with commas and no trailing comma, e.g. [a, b, c] gives a,b,c; an empty list gives an
	 * empty string.
	 */
	public String getIpListStr(ArrayList<String> ipsList) {
		StringBuffer iplist = new StringBuffer();
		for (int i = 0; i < ipsList.size(); i++) {

			if (i < ipsList.size() - 1) {
				iplist.append(ipsList.get(i)).append(",");
			} else {
				iplist.append(ipsList.get(i));
			}
			Log.i("KcTestAccessPoint", "port" + i + ":" + ipsList.get(i));
		}
		return iplist.toString();
	}
}
