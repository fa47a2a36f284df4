/*
 * Reads the screen size in pixels from the context's resource display metrics, either as separate
 * numbers or as one "widthxheight" text such as 1080x1920.
 */
package org.pack.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenUtil {

	public static int getWidth(Context c) {
		return c.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getHeight(Context c) {
		return c.getResources().getDisplayMetrics().heightPixels;
	}

	/** "widthxheight" in pixels */
	public static String getScreenPixel(Context c) {
		DisplayMetrics dm = c.getResources().getDisplayMetrics();
		return dm.widthPixels + "x" + dm.heightPixels;
	}
}
