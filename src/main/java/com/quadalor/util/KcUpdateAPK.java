/*
 * Each call starts its own thread. The thread streams the URL into agcall.apk in the app's
 * external files directory, updates one notification id as the percentage changes and, on success,
 * launches the installer. Whether the download succeeds or fails, the notification's last text
 * reports the outcome and the optional handler is signalled.
 */
package com.quadalor.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.ixvovia.agcall.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an upgrade package in the background with a notification of its progress, then offers
 * it to the package installer.
 */
public class KcUpdateAPK {
	private static final int NOTIFY_ID = 1001;
	private final Context mContext;

	public KcUpdateAPK(Context context) {
		// Keeping the application context stops the download thread from holding on to a finished
		// activity.
		mContext = context.getApplicationContext();
	}

	/** handler, when given, gets an empty message once the download has ended. */
	public void NotificationDowndload(final String url, final boolean showNotification, final Handler handler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
				Notification.Builder nb = new Notification.Builder(mContext).setSmallIcon(R.drawable.icon)
						.setContentTitle(mContext.getString(R.string.app_name));
				String state;
				try {
					File apk = new File(mContext.getExternalFilesDir(null), "agcall.apk");
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(5000);
					conn.setReadTimeout(10000);
					// getContentLength is -1 when the server sends no length; percent then stays 0
					// and the bar is shown as indeterminate.
					int total = conn.getContentLength(), done = 0, shown = -1;
					try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(apk)) {
						byte[] buf = new byte[8192];
						for (int n; (n = in.read(buf)) > 0;) {
							out.write(buf, 0, n);
							done += n;
							int percent = total > 0 ? done * 100 / total : 0;
							// Notifying only when the whole percent changes limits updates to
							// about 101 per download instead of one per 8 KB chunk.
							if (showNotification && percent != shown) {
								shown = percent;
								nm.notify(NOTIFY_ID, nb.setContentText("正在下载 " + percent + "%")
										.setProgress(100, percent, total <= 0).build());
							}
						}
					}
					// FLAG_ACTIVITY_NEW_TASK is needed because the start comes from an application
					// context, not an activity.
					Intent install = new Intent(Intent.ACTION_VIEW)
							.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive")
							.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(install);
					state = "下载完成";
				} catch (Exception e) {
					state = "下载失败";
				}
				if (showNotification) {
					// A max of zero with false clears the progress bar, leaving only the result
					// text.
					nm.notify(NOTIFY_ID, nb.setContentText(state).setProgress(0, 0, false).build());
				}
				if (handler != null) {
					handler.sendEmptyMessage(0);
				}
			}
		}).start();
	}
}
