/*
 * Shows a short toast built from either a text or a string resource id.
 */
package org.pack.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

	public static void showMessage(Context c, String msg) {
		Toast.makeText(c, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showMessage(Context c, int resId) {
		Toast.makeText(c, resId, Toast.LENGTH_SHORT).show();
	}
}
