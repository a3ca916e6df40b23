/*
 * Reports whether any network the connectivity service lists is in the CONNECTED state; a missing
 * service or a null list yields false.
 */
package com.quadalor.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class KcNetWorkTools {
	/*** 判断是否有已连接的网络 ***/
	public static boolean isNetworkAvailable(Context mActivity) {       
	    // Going through the application context means any Context, even a short-lived activity,
	    // can be passed.
	    ConnectivityManager cm = (ConnectivityManager) mActivity.getApplicationContext()       
	                    .getSystemService(Context.CONNECTIVITY_SERVICE);       
	    if (cm == null) {       
	        return false;       
	    } else {       
	        NetworkInfo[] info = cm.getAllNetworkInfo();       
	        if (info != null) {       
	            for (int i = 0; i < info.length; i++) {       
	                // The first connected network of any type ends the loop with true.
	                if (info[i].getState() == NetworkInfo.State.CONNECTED) {       
	                    return true;       
	                }       
	            }       
	        }       
	    }       
	    return false;       
	}
}
