/*
 * Shared constants and mutable static settings: broadcast action names, server addresses, request
 * paths, auth type names, a default reply and preset tables. invite, v, cpcswitch and issaveLog
 * are overwritten at startup by SplashActivity from config.properties, and res is resolved once
 * when the class loads.
 */
package com.quadalor;

import android.content.res.Resources;

import com.ixvovia.agcall.R;

public class DfineAction {
	public static final String MSG = "msg";
	public static final String RESULT = "result";
	public static final String REASON = "reason";
	/**
	 * Evaluated when the class is first loaded, so it depends on KcApplication.onCreate having set
	 * mContext; touching DfineAction earlier makes getContext() return null and this line throw
	 * NullPointerException.
	 */
	public static Resources res = KcApplication.getContext().getResources();

	public static final String PUSH_NOTIFY = "statistic/push_notify";

	public final static String DIAL_DEFAULT = "0";
	public final static String PACKAGE_FIRST = "com.ixvovia.agcall";
	/**
	 * Same value as PACKAGE_FIRST, so SplashActivity's package check passes for this one package
	 * name.
	 */
	public final static String PACKAGE_SECOND = "com.ixvovia.agcall";
	/**
	 * Defaults only; SplashActivity.notAgreeService sets issaveLog from the istestv property and
	 * cpcswitch from the cpcswitch property, each true only for the exact value yes.
	 */
	public static boolean issaveLog = false;
	public static boolean cpcswitch = false;

	public static String phoneNumberUrl = "http://wap.brand-c.example/location/PhoneNumberQuery.dat";
	public static String uri_and_port = "http://access.brand-d.example/zd";
	public static String uri_prefix_test = "203.0.113.10";
	public static String uri_port_test = "11314";
	/**
	 * Written out literally rather than built from uri_prefix_test and uri_port_test, so changing
	 * either of those does not change this URL.
	 */
	public static String uri_and_port_test = "http://203.0.113.10:11314";
	public static boolean istest = false;
	public static String uri_verson = "1.0";
	/**
	 * Replaced at startup by the inviete property, whose fallback there is 5, not this 2.
	 */
	public static String invite = "2";
	public static String AUTO_REG_MARK = "J";
	public static String partner = "l";
	/**
	 * Replaced at startup by the installed version name, which is also saved under DfineV.
	 */
	public static String v = "1.0.5";

	public static String goMainAction = "android.intent.action.xycall";
	public static String projectAUTHORITY = "com.ixvovia.agcall.provider.customprovider";
	public static final String mobile = "000-00000000";
	public static final String mobilewap = "wap.brand-a.example";
	public static final String product = "明说 ";
	public static final String computerwap = "www.brand-a.example";
	public static final String WAPURI = "http://wap.brand-a.example";
	public static final String image_head = "agadspace://";
	public static final String brandid = "ag";
	public static final String feedbackbid = "ag";
	public final static String defaultIp = "vps1.brand-b.example";
	public final static String defaultPort = "21";
	/**
	 * Fallback reply in the same shape as server replies, using the result and reason keys above:
	 * result -99 with a message saying the network connection failed.
	 */
	public final static String defaultResult = "{\"result\":-99,\"reason\":\"网络连接失败，请检查你的网络!\"}";
	public static final String Tcp_key = "TCP_KEY_PLACEHOLDER";
	public final static String new_key = "NEW_KEY_PLACEHOLDER";
	public final static String passwad_key = "PASSWORD_KEY_PLACEHOLDER";
	public final static String push_key = "PUSH_KEY_PLACEHOLDER";
	public final static String INTERFACE_PULLMSG = "statistic/pull_msg2";
	public static String NETWORK_INVISIBLE = "当前网络不可以用，请检查网络!";

	public final static String getNumberType_bind = "bind";
	public final static String authType_AUTO = "auto";
	public final static String authType_UID = "uid";
	public final static String authType_Key = "key";

	/**
	 * Each row holds nine strings in the same column order; the fourth is the label shown to the
	 * user, and only the first row has y in the third column.
	 */
	public final static String defaultPackage[][] = { { "xy", "1", "y", "充100元话费", "", "10000", "0", "money", "y" },
			{ "xy", "5", "n", "充30元话费", "", "3000", "0", "money", "y" },
			{ "xy", "6", "n", "充50元话费", "", "5000", "0", "money", "y" },
			{ "xy", "2", "n", "充200元话费", "", "20000", "0", "money", "y" },
			{ "xy", "3", "n", "充300元话费", "", "30000", "0", "money", "y" } };

	public static final String ACTION_SHOW_NOTICE = "com.ixvovia.agcall.shownotice";
	public static final String ACTION_SHOW_CALLLOG = "com.ixvovia.agcall.show.calllog";
	public static final String REFERSHLISTACTION = "com.ixvovia.agcall.refreshlistaction";
	public static final String CURRENT_LOGD_CONTACTLISTACTION = "com.ixvovia.agcall.currentloadcontentlistaction";

	public static final String ACTION_UPMOP = "com.ixvovia.agcall.upmop";
	public static final String ACTION_SHOW_NOTICEACTIVITY = "android.intent.action.sscall.noticeactivity";// 显示有公告小喇叭弹出的Activity广播消息
	public static final String ACTION_LOAD_NOTICE = "com.ixvovia.agcall.loadnotice";// 下载公告
	public static final String ACTION_UPDATENOTICENUM = "com.ixvovia.agcall.updatenoticenum";// 更新公告数的广播

	public static final String orderListReason_action = "com.ixvovia.agcall.succeed_getorderlist";
	public static final String ACTION_DIAL_BroadcastReceiver = "com.ixvovia.agcall.dial.call.BroadcastReceiver"; // 拨号广播
	public static final String ACTION_DIAL_CALL = "com.ixvovia.agcall.dial.call";
	public static final String ACTION_REGSENDMONEY = "com.ixvovia.agcall.regsendmoeny";
	public static final String ACTION_UPDATETIPSCONTENT = "com.ixvovia.agcall.updatetipscontent";
	public final static String KC_ACTION_LOCALPUSH_ALARM = "android.alarm.localpush.action.sscall";

	/**
	 * A raw sound resource id, not an action string like its neighbours.
	 */
	public static final int ACTION_INCALL_DRWDIAL = R.raw.dialling_tone;

	public static final String JKey_TimeoutCount = "TimeoutCount";

	public static final String url_temp = "http://access.brand-d.example/zd";

	// 请求的服务器
	public static final String[] url_arr = { "agw.brand-e.example", "agw1.brand-e.example", "agw2.brand-e.example",
			"agw3.brand-e.example", "agw4.brand-e.example" };
	public static final String[] url_and_port = { "http://agw.brand-e.example:2001", "http://agw1.brand-e.example:2002",
			"http://agw2.brand-e.example:2003", "http://agw3.brand-e.example:2004", "http://agw4.brand-e.example:2005" };
	public static final String[] port_arr = { "2001", "2002", "2003", "2004", "2005" };

	/**
	 * Each row is a payment label followed by two codes; the bank card and credit card rows share
	 * the middle code 225 and differ only in the last.
	 */
	public static final String[][] defaultRegType = { { "移动充值卡支付", "211", "701" }, { "联通充值卡支付", "213", "702" },
			{ "支付宝客户端支付", "31", "704" }, { "支付宝网页支付", "236", "707" }, { "银行卡支付", "225", "705" },
			{ "信用卡支付", "225", "706" } };

}
