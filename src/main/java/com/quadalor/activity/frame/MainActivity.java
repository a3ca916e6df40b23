/*
 * Holds the index fragment in the content area. Launch extras are read only in onCreate, so a new
 * intent delivered to a running instance is not handled here.
 */
package com.quadalor.activity.frame;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.ixvovia.agcall.R;
import com.quadalor.activity.ui.KcAboutActivity;
import com.quadalor.util.KcUtil;

/**
 * Main screen: the ad home page; a "messagelink" opens through KcUtil.showInView and a
 * "systemCallNumber" is handed on to the dialer with the setcallphone broadcast.
 */
public class MainActivity extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment is added only on a fresh start; after recreation the fragment manager
		// restores the existing one, and adding again would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, IndexFrame.newInstance("index")).commit();
		}
		String link = getIntent().getStringExtra("messagelink");
		if (link != null) {
			KcUtil.showInView(link, this, 0, null);
		}
		String callNumber = getIntent().getStringExtra("systemCallNumber");
		if (callNumber != null) {
			Intent intent = new Intent("com.sangcall.action.setcallphone");
			intent.putExtra("callNumber", callNumber);
			sendBroadcast(intent);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(R.string.about_top_title);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The menu holds a single item, so any selection opens the about screen without checking
		// which item it was.
		startActivity(new Intent(this, KcAboutActivity.class));
		return true;
	}
}
