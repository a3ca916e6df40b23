/*
 * Shows an about screen with the app version, customer-service hours and hotline, a link to the
 * mobile website and a manual upgrade check. onCreate sets the layout and title, then init fills
 * the views from a bundled properties file and stored user config and attaches the click
 * listeners. An upgrade check shows a progress dialog and posts a delayed message that
 * handleBaseMessage answers from a stored upgrade URL. A hotline tap picks between the system
 * dialer and an in-app call, depending on login state and stored balance.
 */
package com.quadalor.activity.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvovia.agcall.R;
import com.quadalor.DfineAction;
import com.quadalor.KcApplication;
import com.quadalor.activity.base.KcBaseActivity;
import com.quadalor.base.CustomLog;
import com.quadalor.base.KcNetWorkTools;
import com.quadalor.base.KcUserConfig;
import com.quadalor.util.KcMd5;
import com.quadalor.util.KcUpdateAPK;
import com.quadalor.util.KcUtil;
import com.quadalor.util.ViewUtil;
import com.umeng.analytics.MobclickAgent;

import it.sauronsoftware.base64.Base64;

import java.io.InputStream;
import java.util.Properties;

public class KcAboutActivity extends KcBaseActivity {

	private final String TAG = "KcAboutActivity";

	private TextView mVersionInfoTextView;
	private TextView mKfTime;
	private LinearLayout mKfMobileLinearLayout;
	private TextView mKfMobileTextView;
	private TextView mMobileWapTextView;
	private TextView mCheckUpgrade;
	private ImageView image_about_top_logo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_about);

		initTitleNavBar();
		mTitleTextView.setText(getResources().getString(R.string.about_top_title) + "明说 ");
		showLeftNavaBtn(R.drawable.title_back_jt);
		init();
		KcApplication.getInstance().addActivity(this);
	}

	/**
	 * Any failure to open or parse config.properties is only printed, so isTestV stays empty and
	 * the version line is still filled in.
	 */
	private void init() {
		image_about_top_logo = (ImageView) findViewById(R.id.image_about_top_logo); 
		ViewUtil.setBigImage(mContext, image_about_top_logo, R.drawable.kc_about_top_logo);
		String isTestV = "";
		try {
			Properties properties = new Properties();
			InputStream in = getAssets().open("config.properties");
			try {
				properties.load(in);
			} finally {
				in.close();
			}
			// A missing istestv key yields "no".
			isTestV=properties.getProperty("istestv", "no");
			properties.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		mVersionInfoTextView = (TextView) findViewById(R.id.version_info_textview);
		if (DfineAction.v.length() > 0) {
			if(isTestV.equals("yes")){
				mVersionInfoTextView.setText(getResources().getString(R.string.about_version) + DfineAction.v);
			}else{
				mVersionInfoTextView.setText(getResources().getString(R.string.about_version) + DfineAction.v);
			}
		}

		mKfTime = (TextView) findViewById(R.id.kf_time);

		mCheckUpgrade = (TextView) findViewById(R.id.check_upgrade);
		mCheckUpgrade.setOnClickListener(mCheckUpgradeListener);

		mKfMobileTextView = (TextView) findViewById(R.id.kf_mobile);

		mKfMobileLinearLayout = (LinearLayout) findViewById(R.id.kf_mobile_layout);
		
		// Stored values win over the string resources; an empty stored value falls back to the
		// resource default.
		String serverPhone = KcUserConfig.getDataString(mContext, "service_phone");
		String serverTime = KcUserConfig.getDataString(mContext, "service_time");
		if (serverTime.length() > 0) {
			mKfTime.setText(serverTime);
		} else {
			mKfTime.setText(R.string.ke_time);
		}

		if (serverPhone.length() > 0) {
			mKfMobileTextView.setText(serverPhone);
		} else {
			mKfMobileTextView.setText(R.string.ap_kf_mobile);
		}

		// The number is read from the TextView after it has been filled, so the listener holds
		// either the stored phone or the resource default as of init; later config changes are not
		// seen until init runs again.
		mKfMobileLinearLayout.setOnClickListener(new CustomerListener(mKfMobileTextView.getText().toString()));

		mMobileWapTextView = (TextView) findViewById(R.id.mobile_gw);
		mMobileWapTextView.setText(Html.fromHtml("<u>" + getResources().getString(R.string.about_mobile_wap) + "</u>"));
		mMobileWapTextView.setOnClickListener(mMobileWapListener);
	}

	private View.OnClickListener mCheckUpgradeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			loadProgressDialog(getResources().getString(R.string.upgrade_checking_version));
			// The check result is not fetched here: after about one second the base handler
			// delivers MSG_ID_SendUpgradeMsg to handleBaseMessage, which decides from config
			// already stored.
			mBaseHandler.sendEmptyMessageDelayed(MSG_ID_SendUpgradeMsg, 1000);
		}

	};

	private static final int MSG_ID_SendUpgradeMsg = 0;

	@Override
	protected void handleBaseMessage(Message msg) {
		super.handleBaseMessage(msg);
		switch (msg.what) {
		case MSG_ID_SendUpgradeMsg:

			dismissProgressDialog();
			// Any stored URL longer than five characters counts as an available upgrade; an empty
			// or shorter value leads to the already-latest toast.
			if (KcUserConfig.getDataString(mContext, "JKey_UpgradeUrl").length() > 5) {
				showYesNoDialog(R.string.upgrade_check_title, KcUserConfig.getDataString(mContext, "JKey_UpgradeInfo"),
						new okUpgradeBtnListener(), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
			} else {
				mToast.show("您的明说 版本已是最新版本，无需升级！", Toast.LENGTH_SHORT);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 升级APK点击确定
	 *
	 */
	private class okUpgradeBtnListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The dialog is dismissed before the download starts; KcUpdateAPK receives the same
			// stored URL that enabled the dialog.
			dialog.dismiss();
			KcUpdateAPK mUpdateAPK = new KcUpdateAPK(mContext);
			String downPath = KcUserConfig.getDataString(mContext, "JKey_UpgradeUrl");
			mUpdateAPK.NotificationDowndload(downPath, true, null);
		}
	}

	private View.OnClickListener mMobileWapListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			MobclickAgent.onEvent(mContext, "htOfficeWebsite");
			// The analytics event is recorded before the network check, so it also counts taps
			// made while offline.
			if (KcNetWorkTools.isNetworkAvailable(mContext)) {
				Intent it = new Intent();
				String userName = KcUserConfig.getDataString(mContext, "PREFS_ID_OF_KC");
				// The stored password is MD5-hashed before it goes into the query string; the
				// account is sent as stored.
				String psw = KcMd5.md5(KcUserConfig.getDataString(mContext, "PREFS_PASSWORD_OF_KC"));
				
				String targetUrl = "index.php";
				Base64.encode(targetUrl);
				String urlTo ="https://wap.provider.example?userDto.account=" + userName + "&userDto.password=" + psw;
				// the URL carries the password hash, so only the account is logged
				CustomLog.i(TAG, "urlTo account=" + userName);
				// KcHtmlActivity reads these extras: flag as the string "false", the target url
				// and the title.
				it.putExtra("flag", "false");
				it.putExtra("url", urlTo);
				it.putExtra("title", "明说 " + getResources().getString(R.string.setting_governmentwap));
				it.setClass(mContext, KcHtmlActivity.class);
				startActivity(it);
			} else {
				mToast.show(getResources().getString(R.string.not_network_connon_msg), Toast.LENGTH_SHORT);
			}
		}
	};

	private class CustomerListener implements View.OnClickListener {
		private String callNumber = "";

		public CustomerListener(String callNumber) {
			this.callNumber = callNumber;
		}

		@Override
		public void onClick(View v) {
			MobclickAgent.onEvent(mContext, "hwHotLineDialClick");
			// Balance defaults to 0 when nothing is stored; a non-numeric stored value makes
			// parseFloat throw NumberFormatException inside the click handler.
			float basicBalance = 0;
			String basicBalanceStr = KcUserConfig.getDataString(mContext, "BASICBALANCE");
			if (basicBalanceStr != null && !basicBalanceStr.equals("")) {
				basicBalance = Float.parseFloat(basicBalanceStr);
			}

			// Example: when logged in, a stored "0.10" is below 0.15 and goes straight to the
			// system dialer, while "2.5" shows the choice dialog. Not being logged in always uses
			// the dialer.
			if (!isLogin() || basicBalance < 0.15f) {
				Intent mIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + callNumber));
				startActivity(mIntent);
			} else {

				showYesNoDialog(getResources().getString(R.string.prompt),
						"您可以选择明说 网络电话或本地手机拨打客服热线", "明说 拨打",
						getResources().getString(R.string.phone_call), new OkBtnListener(callNumber),
						new CancelBtnListener(callNumber));
			}
		}
	}

	private class OkBtnListener implements DialogInterface.OnClickListener {

		private String callNumber = "";

		public OkBtnListener(String callNumber) {
			this.callNumber = callNumber;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The screen closes first. The broadcast with the number is then sent from a separate
			// thread after a 500 ms sleep, so the main thread is not blocked. An interrupt only
			// cuts the wait short; the broadcast is still sent.
			finish();
			KcUtil.showInView("000", mContext, 0, null);
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					Intent intent = new Intent();
					intent.putExtra("callNumber", callNumber);
					intent.setAction("com.sangcall.action.setcallphone");
					sendBroadcast(intent);
				}
			}).start();
		}
	}

	private class CancelBtnListener implements DialogInterface.OnClickListener {

		private String callNumber = "";

		public CancelBtnListener(String callNumber) {
			this.callNumber = callNumber;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// ACTION_DIAL only fills in the dialer with the number; the user still has to start
			// the call.
			Intent mIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + callNumber));
			startActivity(mIntent);
		}
	}

	@Override
	protected void onDestroy() {
		// Releases the image loaded by ViewUtil.setBigImage in init before the base teardown runs.
		ViewUtil.destroyBigImage(image_about_top_logo);
		super.onDestroy();
	}

	@Override
	protected void HandleLeftNavBtn() {
		finish();
	}
}
