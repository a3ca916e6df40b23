/*
 * Shows one web page whose address comes from the starting intent's "ad_url" extra, with a back
 * control that closes the screen. An indeterminate progress dialog is shown when loading starts
 * and is dismissed when either the page-finished callback or the progress callback reports
 * completion.
 */
package com.quadalor.activity.frame;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ixvovia.agcall.R;

public class AllRightSiteAct extends Activity implements OnClickListener {

	private TextView mTvBack = null;
	private WebView mWvAllRightSite = null;
	private String mUrl = null;
	private ProgressDialog mProgressDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_all_right_site);
		// The extra may be absent, in which case null is passed unchanged to loadUrl.
		mUrl = getIntent().getStringExtra("ad_url");
		// initView has to run first because initData and initListener both use the views it looks
		// up.
		initView();
		initData();	
		initListener();
	}
	private void initView() {
		mTvBack = (TextView) findViewById(R.id.all_right_site_back);
		mWvAllRightSite = (WebView) findViewById(R.id.wv_all_right_site);
	}
	private void initData() {
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(true);
		// 提示"加载中..."
		mProgressDialog.setMessage(getResources().getString(
				R.string.weibo_loading));
		mWvAllRightSite.getSettings().setAllowFileAccess(false);
		mProgressDialog.show();
		mWvAllRightSite.loadUrl(mUrl);
	}
	private void initListener() {
		mTvBack.setOnClickListener(this);
		// Both clients dismiss the same dialog, so it closes on whichever completion signal
		// arrives first.
		mWvAllRightSite.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// 取消进度框
				if (mProgressDialog != null)
					mProgressDialog.dismiss();
			}
		});
		mWvAllRightSite.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Only a value of exactly 100 counts, so intermediate progress leaves the dialog
				// up.
				if (newProgress == 100) {
					// 取消进度框
					if (mProgressDialog != null)
						mProgressDialog.dismiss();
				}
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.all_right_site_back:
			finish();
			break;

		default:
			break;
		}
	}

}
