package org.pack.utils;

import android.os.Environment;

public class DeviceUtil {

	/** Whether the external storage (SD card) is there to write. */
	public static boolean checkSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** Bytes free on the external storage. */
	public static long getAvailaleSize() {
		return Environment.getExternalStorageDirectory().getUsableSpace();
	}
}
