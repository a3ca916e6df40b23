/*
 * The bitmap pair must be used together, since destroyBigImage recycles whatever bitmap the view
 * holds.
 */
package com.quadalor.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.widget.ImageView;

public class ViewUtil {
	/** Shows a large picture as a bitmap of its own, which destroyBigImage frees. */
	public static void setBigImage(Context context, ImageView view, int resId) {
		view.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), resId));
	}

	public static void destroyBigImage(ImageView view) {
		if (view != null && view.getDrawable() instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
			// The view lets go of the bitmap before recycle, so it never draws a recycled one; any
			// other holder of that bitmap must not use it afterwards.
			view.setImageBitmap(null);
			bitmap.recycle();
		}
	}

	/** {width, height} of the screen in pixels. */
	public static int[] getScreenWH(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		// The default display's metrics can leave out system bars, so the height may be below the
		// physical screen's.
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return new int[] { dm.widthPixels, dm.heightPixels };
	}
}
