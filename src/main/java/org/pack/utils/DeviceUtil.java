package org.pack.utils;

import android.content.Context;

import com.zalrador.utils.PackageInfoUtil;

public class DeviceUtil {

	/** The version name shown to the user: the same as PackageInfoUtil's. */
	public static String getAppVersionName(Context c) {
		return PackageInfoUtil.getAppVersion(c);
	}
}
