/*
 * Activity that only shows the kc_splash layout and does nothing else.
 */
package com.quadalor;

import android.app.Activity;
import android.os.Bundle;

import com.ixvovia.agcall.R;

public class Test extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_splash);

	}
}
