/*
 * Shows a non-cancelable alert with DfineAction.NETWORK_INVISIBLE as its message. Back cannot
 * dismiss it, so OK is the only way out, and OK finishes the activity; no intent extra is read.
 */
package com.quadalor.activity.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.quadalor.DfineAction;

/**
 * Opened with the "NetworkError" extra: tells that the network is unavailable, OK closes it.
 */
public class KcDialogActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new AlertDialog.Builder(this).setMessage(DfineAction.NETWORK_INVISIBLE).setCancelable(false)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).show();
	}
}
