/*
 * Agreeing stores JKEY_AGREE_SERVISE as true and starts SplashActivity afresh, so launch runs
 * again with consent recorded. Disagreeing calls the application's exit and closes this screen
 * without storing anything.
 */
package com.quadalor.activity.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ixvovia.agcall.R;
import com.quadalor.KcApplication;
import com.quadalor.SplashActivity;
import com.quadalor.activity.base.KcBaseActivity;
import com.quadalor.base.KcUserConfig;

/**
 * Service rules: agree keeps the consent and starts the launch again; disagree leaves the app.
 */
public class KcProvisionActivity extends KcBaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_provision);
		findViewById(R.id.provision_agree).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The consent is stored before SplashActivity starts, and commit writes
				// synchronously, so the new splash already reads it.
				KcUserConfig.setData(mContext, KcUserConfig.JKEY_AGREE_SERVISE, true);
				startActivity(new Intent(mContext, SplashActivity.class));
				finish();
			}
		});
		findViewById(R.id.provision_disagree).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				KcApplication.getInstance().exit();
				finish();
			}
		});
	}
}
