package com.zalrador.utils;

import android.content.Context;

public class BaseLoginUtil {

	/** A login is saved when a session is. */
	public static boolean checkQdbLogin(Context c) {
		return !StringUtil.isBlank(SharedPreferencesUtil.readSessionid(c));
	}
}
