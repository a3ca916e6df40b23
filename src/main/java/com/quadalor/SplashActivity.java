/*
 * Launch screen that decides where the app starts. onCreate finishes previously tracked
 * activities, pulls a dialled number from the launching URI, records screen metrics, seeds the
 * server address on first use and, unless the service terms must be shown, calls notAgreeService.
 * That method starts a background thread for config.properties, account and install bookkeeping,
 * then either opens the welcome screen or shows the splash image and, 2500 ms later via
 * GOTO_KCMAIN, opens MainActivity with the notification link and dialled number.
 */
package com.quadalor;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.Window;
import android.widget.ImageView;

import com.ixvovia.agcall.R;
import com.quadalor.activity.base.KcBaseActivity;
import com.quadalor.activity.frame.MainActivity;
import com.quadalor.activity.sildingscreen.KcWelcomeNewMainActivity;
import com.quadalor.activity.ui.KcProvisionActivity;
import com.quadalor.base.CustomLog;
import com.quadalor.base.KcHttpTools;
import com.quadalor.base.KcUserConfig;
import com.quadalor.service.KcCoreService;
import com.quadalor.util.KcUtil;
import com.quadalor.util.Resource;
import com.quadalor.util.ViewUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.util.Properties;

public class SplashActivity extends KcBaseActivity {
	final private static String TAG = "SplashActivity";

	private final int GOTO_KCMAIN = 1;
	/**
	 * Static screen metrics filled in onCreate for other classes to read; 1.5 holds only until the
	 * first onCreate runs.
	 */
	public static Float density = 1.5f;
	private String link;
	public static int width, height;
	private ImageView splash_screen_iv;
	private String systemCallNumber = null;

	@Override
	protected void handleBaseMessage(Message msg) {
		super.handleBaseMessage(msg);
		switch (msg.what) {
		case GOTO_KCMAIN:
			Bundle b = new Bundle();
			// The link is passed on only when non-empty, while systemCallNumber is always put,
			// possibly as null.
			if (null != link && link.length() > 0) {
				b.putString("messagelink", link);
			}
			b.putString("systemCallNumber", systemCallNumber);
			go2Activity(MainActivity.class, b);
			finish();
			break;
		}
	}

	public void createDeskShortCut() {
		// Broadcasts the launcher's install-shortcut request for an icon that opens this activity
		// as a launcher entry; duplicate false asks for no second copy.
		Intent shortcutintent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		// 不允许重复创建
		shortcutintent.putExtra("duplicate", false);
		// 需要现实的名称
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
		// 快捷图片
		Parcelable icon = Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.drawable.icon);
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
		// 点击快捷图片，运行的程序主入口
		Intent it = new Intent(getApplicationContext(), SplashActivity.class);
		it.setAction(Intent.ACTION_MAIN);
		it.addCategory(Intent.CATEGORY_LAUNCHER);
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, it);
		// 发送广播。OK
		sendBroadcast(shortcutintent);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Finishes and forgets every tracked activity before this one registers itself below.
		KcApplication.getInstance().exit();

		// 判断当前Activity是不是拨号跳转过来
		Intent intent = getIntent();
		if (intent != null) {
			Uri intentData = intent.getData();
			// URIs starting with the app's own image_head scheme are not treated as numbers.
			if (intentData != null && !intentData.toString().startsWith(DfineAction.image_head)) {
				// %2B86 must be stripped before %2B, otherwise the country code would survive as
				// 86; substring(4) then drops a four-character scheme, e.g. tel:%2B86123 becomes
				// tel:123 and then 123. A result still holding % is ignored, leaving
				// systemCallNumber null.
				String uri_parameters = intentData.toString().replaceAll("%20", "").replaceAll("%2B86", "")
						.replaceAll("%2B", "").substring(4);
				if (uri_parameters.indexOf("%") == -1) {
					systemCallNumber = uri_parameters;
				}
			}
		}

		MobclickAgent.onError(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		/** 取得相关系数 */
		density = dm.density;
		/** 获取宽 */
		width = dm.widthPixels;
		/** 获取高 */
		height = dm.heightPixels;

		KcApplication.getInstance().addActivity(SplashActivity.this);
		String packageName = this.getApplication().getPackageName();
		if (packageName.equals(DfineAction.PACKAGE_FIRST) || packageName.equals(DfineAction.PACKAGE_SECOND)) {

			KcApplication.getInstance().addActivity(SplashActivity.this);
			if (KcUserConfig.getDataString(mContext, "jkey_url_port") == null
					|| "".equals(KcUserConfig.getDataString(mContext, "jkey_url_port"))) {
				CustomLog.i(TAG, "第一次使用地址");
				KcUtil.savedToSDCard("第一次使用地址：" + DfineAction.uri_and_port, "登录信息");
				KcHttpTools.getInstance(mContext).setUrl_and_port(DfineAction.uri_and_port);
			}

			// Compares before the background thread saves the new version, so after an upgrade the
			// cached server config flag is cleared.
			if (!KcUtil.getAppVersionName(mContext).equals(
					KcUserConfig.getDataString(mContext, "jkey_version",""))) {
				KcUserConfig.setData(mContext, "APPSERVER_DEFAULT_CONFIG", null);
			}

			if (getResources().getString(R.string.is_show_service_rule).equals("true")) {
				boolean yesOrNoShow = KcUserConfig.getDataBoolean(mContext, KcUserConfig.JKEY_YESORNOT_SHOW, false);
				boolean agreeServise = KcUserConfig.getDataBoolean(mContext, KcUserConfig.JKEY_AGREE_SERVISE, false);
				// The terms screen opens only when neither flag is set; in that case
				// notAgreeService is not called here, so no navigation or background loading
				// starts from this activity.
				if (!yesOrNoShow && !agreeServise) {
					Intent pintent = new Intent(mContext, KcProvisionActivity.class);
					pintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(pintent);
				} else {
					notAgreeService();
				}
			} else {
				notAgreeService();
			}
		}
	}

	private void notAgreeService() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 读取配置文件内容
				try {
					Properties properties = new Properties();
					// If the file is missing or unreadable, the catch below leaves the DfineAction
					// defaults in place and the steps after the try still run.
					InputStream in = getAssets().open("config.properties");
					try {
						properties.load(in);
					} finally {
						in.close();
					}
					DfineAction.invite = properties.getProperty("inviete", "5");
					DfineAction.v = KcUtil.getAppVersionName(mContext);
					KcUserConfig.setData(mContext, "DfineV", DfineAction.v);
					Resource.moRegister = properties.getProperty("moRegister", "yes");
					String temp = properties.getProperty("cpcswitch", "no");
					if ("yes".equals(temp)) {
						DfineAction.cpcswitch = true;
					} else {
						DfineAction.cpcswitch = false;
					}
					String debug = properties.getProperty("istestv", "no");
					if (debug.equals("yes")) {
						CustomLog.setPrintlog(true);
						DfineAction.issaveLog = true;
					} else {
						CustomLog.setPrintlog(false);
						DfineAction.issaveLog = false;
					}
					properties.clear();
				} catch (Exception e) {
					e.printStackTrace();
				}
				KcUtil.setInstallTime(mContext);
				if (KcUserConfig.checkHasAccount(mContext)) {
					KcUtil.startLoadInfo(mContext);
					KcUtil.loadUserInfoForUid(mContext);
					getPushMsg();
				}
				// The stored version changes only here, and both install-record flags are set
				// again before uploadRecordInstall runs.
				if (!KcUtil.getAppVersionName(mContext).equals(
						KcUserConfig.getDataString(mContext, "jkey_version", ""))) {
					KcUserConfig.setData(mContext, "jkey_version", KcUtil.getAppVersionName(mContext));
					KcUserConfig.setData(mContext, "recordinstall_no_uid", true);
					KcUserConfig.setData(mContext, "recordinstall_with_uid", true);
				}
				KcUtil.uploadRecordInstall(mContext);
				KcUtil.loadContactACallLog(mContext);
				// ShortCut defaults to true, so the shortcut is created on the first run and the
				// flag is then stored as false.
				if (KcUserConfig.getDataBoolean(mContext, "ShortCut", true)) {// create
					// shortcut
					createDeskShortCut();
					KcUserConfig.setData(mContext, "ShortCut", false);
				}
			}

		}).start();
		// 查看通知栏
		link = getIntent().getStringExtra("messagelink");
		// Without an account the splash image is shown only when a notification link came in;
		// otherwise the welcome screen opens.
		if (!KcUserConfig.checkHasAccount(mContext)) {
			if (link != null && link.length() > 0) {
				goMain();
			} else {
				goNewLogin();
			}
		} else {
			goMain();
		}
	}

	public void goMain() {
		setContentView(R.layout.kc_splash);

		splash_screen_iv = (ImageView) this.findViewById(R.id.splash_screen_iv);
		ViewUtil.setBigImage(mContext, splash_screen_iv, R.drawable.splash_ad_page);

		// Handled in handleBaseMessage, which opens MainActivity and finishes this screen.
		mBaseHandler.sendEmptyMessageDelayed(GOTO_KCMAIN, 2500);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the image goMain loaded through ViewUtil.
		ViewUtil.destroyBigImage(splash_screen_iv);
	}

	public void getPushMsg() {
		// Pulls messages with uid authentication and no extra parameters, passing action_pull_msg
		// as the action name.
		KcCoreService.requstServiceMethod(KcApplication.getContext(), DfineAction.INTERFACE_PULLMSG, null,
				"action_pull_msg", DfineAction.authType_UID);
	}

	public void goNewLogin() {
		Intent intent = new Intent();
		intent.setClass(this, KcWelcomeNewMainActivity.class);
		startActivity(intent);
		finish();

	}

}
