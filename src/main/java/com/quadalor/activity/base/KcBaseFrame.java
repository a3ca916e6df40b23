/*
 * Gives subclass fragments a shared mContext field; this class never assigns it, so it stays null
 * until a subclass does.
 */
package com.quadalor.activity.base;

import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * Base of the app's fragments: mContext is set by the fragment once it has an activity.
 */
public class KcBaseFrame extends Fragment {
	protected Context mContext;
}
