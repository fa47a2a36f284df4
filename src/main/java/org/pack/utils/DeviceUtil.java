package org.pack.utils;

import android.content.Context;
import android.os.Environment;

import com.zalrador.utils.PackageInfoUtil;

public class DeviceUtil {

	/** The version name shown to the user: the same as PackageInfoUtil's. */
	public static String getAppVersionName(Context c) {
		return PackageInfoUtil.getAppVersion(c);
	}

	/** Whether the external storage (SD card) is there to write. */
	public static boolean checkSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** Bytes free on the external storage. */
	public static long getAvailaleSize() {
		return Environment.getExternalStorageDirectory().getUsableSpace();
	}
}
