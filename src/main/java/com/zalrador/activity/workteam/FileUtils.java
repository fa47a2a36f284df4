package com.zalrador.activity.workteam;

import com.zalrador.MyApplication;
import com.zalrador.utils.FileUtil;

import java.io.File;

public class FileUtils {

	/** Deletes the form photos' folder (FileUtil.getMediaCachePath) with what it holds. */
	public static void deleteDir() {
		File dir = new File(FileUtil.getMediaCachePath(MyApplication.getInstance()));
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
		dir.delete();
	}
}
