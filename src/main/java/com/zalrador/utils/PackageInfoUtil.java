package com.zalrador.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/** The app's own package facts. */
public class PackageInfoUtil {

	/** The app's versionName (from the manifest), or "" when it cannot be read. */
	public static String getAppVersion(Context c) {
		try {
			return c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
