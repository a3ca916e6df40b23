/*
 * The click handler checks the input on the UI thread and sends the request from a new thread. It
 * then posts the reply to mBaseHandler, whose handleBaseMessage override acts on it on the main
 * thread.
 */
package com.quadalor.activity.sildingscreen;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.ixvovia.agcall.R;
import com.quadalor.DfineAction;
import com.quadalor.activity.base.KcBaseActivity;
import com.quadalor.activity.frame.MainActivity;
import com.quadalor.base.KcUserConfig;
import com.quadalor.service.KcCoreService;
import com.quadalor.util.KcMd5;

import org.json.JSONObject;

import java.util.Hashtable;

/**
 * Login: the server checks account and password; on success the uid and password are kept and
 * the main screen opens.
 */
public class KcWelcomeNewMainActivity extends KcBaseActivity {
	private static final int MSG_LOGIN = 1;
	private EditText mAccount, mPassword;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_login);
		mAccount = (EditText) findViewById(R.id.login_account);
		mPassword = (EditText) findViewById(R.id.login_password);
		findViewById(R.id.login_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the account is trimmed; the password is sent as typed, so leading or
				// trailing spaces count.
				final String account = mAccount.getText().toString().trim();
				final String password = mPassword.getText().toString();
				if (account.length() == 0 || password.length() == 0) {
					mToast.show("请输入账号和密码", Toast.LENGTH_SHORT);
					return;
				}
				new Thread(new Runnable() {
					@Override
					public void run() {
						Hashtable<String, String> params = new Hashtable<String, String>();
						params.put("account", account);
						params.put("pwd", KcMd5.md5(password));
						// requst always returns an object, falling back to
						// DfineAction.defaultResult, so the reply posted here is never null.
						JSONObject reply = KcCoreService.requst(mContext, "account/login", params, DfineAction.authType_AUTO);
						mBaseHandler.obtainMessage(MSG_LOGIN, reply).sendToTarget();
					}
				}).start();
			}
		});
	}

	@Override
	protected void handleBaseMessage(Message msg) {
		super.handleBaseMessage(msg);
		if (msg.what == MSG_LOGIN) {
			JSONObject reply = (JSONObject) msg.obj;
			if (reply.optInt(DfineAction.RESULT, -1) == 0) {
				KcUserConfig.setData(mContext, "PREFS_ID_OF_KC", reply.optString("uid"));
				// The plain password is stored, and KcCoreService hashes it again for uid
				// requests, so the two must stay in step.
				KcUserConfig.setData(mContext, "PREFS_PASSWORD_OF_KC", mPassword.getText().toString());
				go2Activity(MainActivity.class, null);
				finish();
			} else {
				// Any non-zero or missing result, including a failed request's default reply,
				// shows the reason text.
				mToast.show(reply.optString(DfineAction.REASON), Toast.LENGTH_SHORT);
			}
		}
	}
}
