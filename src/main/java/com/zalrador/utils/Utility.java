package com.zalrador.utils;

import android.content.Context;

public class Utility {

	/** The version sent to the server's update check: the same as PackageInfoUtil's. */
	public static String getAppVersion(Context c) {
		return PackageInfoUtil.getAppVersion(c);
	}
}
