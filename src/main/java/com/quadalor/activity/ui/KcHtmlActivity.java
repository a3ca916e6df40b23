/*
 * Copies the url extra to ad_url before super.onCreate so the parent sees it during its creation,
 * then titles the screen from the title extra.
 */
package com.quadalor.activity.ui;

import android.os.Bundle;

import com.quadalor.activity.frame.AllRightSiteAct;

/**
 * Shows the "url" extra under the "title" extra; the page and its back are AllRightSiteAct's.
 */
public class KcHtmlActivity extends AllRightSiteAct {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("ad_url", getIntent().getStringExtra("url"));
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra("title"));
	}
}
