/*
 * Subclasses hook in by overriding handleBaseMessage, which receives whatever is posted to
 * mBaseHandler, and HandleLeftNavBtn, which receives taps on the title bar's left button. The
 * static flag set in onResume and onPause is shared by every subclass instance, so it tracks
 * whichever screen is in front.
 */
package com.quadalor.activity.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvovia.agcall.R;
import com.quadalor.KcTestAccessPoint;
import com.quadalor.base.KcUserConfig;

/**
 * Base of the app's screens: handler, title bar, dialogs and toasts. While one of its screens is
 * in front, KcTestAccessPoint.isActivityLiving is true, so the probe can show its dialog.
 */
public class KcBaseActivity extends Activity {
	protected Context mContext;
	protected TextView mTitleTextView;
	protected KcToast mToast = new KcToast();
	private ProgressDialog mProgressDialog;

	/**
	 * The handler is bound to the main looper, so a worker thread can post here and
	 * handleBaseMessage still runs on the UI thread, where views may be touched.
	 */
	protected Handler mBaseHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			handleBaseMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
	}

	@Override
	protected void onResume() {
		super.onResume();
		KcTestAccessPoint.isActivityLiving = true;
	}

	@Override
	protected void onPause() {
		// Going from screen A to screen B, A's onPause runs before B's onResume, so the flag ends
		// true; it stays false only when no subclass is resumed.
		KcTestAccessPoint.isActivityLiving = false;
		super.onPause();
	}

	protected void handleBaseMessage(Message msg) {
	}

	protected void HandleLeftNavBtn() {
	}

	public void go2Activity(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(mContext, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}

	protected void initTitleNavBar() {
		// Call this after setContentView with a layout that holds title_text; otherwise
		// findViewById returns null and later uses of mTitleTextView fail.
		mTitleTextView = (TextView) findViewById(R.id.title_text);
	}

	protected void showLeftNavaBtn(int drawable) {
		Button left = (Button) findViewById(R.id.title_left_btn);
		left.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0);
		left.setVisibility(Button.VISIBLE);
		// The button needs title_left_btn in the current layout, and taps do nothing until a
		// subclass overrides HandleLeftNavBtn.
		left.setOnClickListener(v -> HandleLeftNavBtn());
	}

	public boolean isLogin() {
		return KcUserConfig.checkHasAccount(mContext);
	}

	protected void loadProgressDialog(String message) {
		// Dismissing first keeps at most one dialog tracked, so an earlier one is never left open
		// with no reference. The two trues make the dialog indeterminate and cancelable with back.
		dismissProgressDialog();
		mProgressDialog = ProgressDialog.show(this, null, message, true, true);
	}

	protected void dismissProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	protected void showYesNoDialog(int title, String message, DialogInterface.OnClickListener ok,
			DialogInterface.OnClickListener cancel) {
		showYesNoDialog(getString(title), message, getString(android.R.string.ok),
				getString(android.R.string.cancel), ok, cancel);
	}

	protected void showYesNoDialog(String title, String message, String okText, String cancelText,
			DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton(okText, ok)
				.setNegativeButton(cancelText, cancel).show();
	}

	protected class KcToast {
		public void show(String text, int duration) {
			Toast.makeText(mContext, text, duration).show();
		}
	}
}
