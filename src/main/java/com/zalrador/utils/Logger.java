/*
 * Writes error and debug log lines only while Constant.getIsDebug() is true; a null message is
 * logged as the text "null".
 */
package com.zalrador.utils;

import android.util.Log;

import com.zalrador.comm.Constant;

/** Log output, switched by Constant.isDebug. */
public class Logger {

	public static void e(String tag, String msg) {
		if (Constant.getIsDebug()) {
			Log.e(tag, String.valueOf(msg));
		}
	}

	public static void d(String tag, String msg) {
		if (Constant.getIsDebug()) {
			Log.d(tag, String.valueOf(msg));
		}
	}
}
