package com.zalrador.utils;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileUtil {

	/** The app's database folder, ending in a separator. */
	public static String getDbPath(Context c) {
		File dir = c.getDatabasePath("dywl.db").getParentFile();
		dir.mkdirs();
		return dir.getAbsolutePath() + File.separator;
	}

	/** Whether the file exists and, unless empty files are allowed, holds something. */
	public static boolean isValidAttach(String path, boolean allowEmpty) {
		File f = new File(path);
		return f.isFile() && (allowEmpty || f.length() > 0);
	}

	/** MD5 of the stream as hex; closes the stream. */
	public static String getFileMD5(InputStream in) throws IOException {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				md.update(buffer, 0, n);
			}
			return String.format("%032x", new BigInteger(1, md.digest()));
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		} finally {
			in.close();
		}
	}

	/** The folder the camera writes the form photos into (FileUtils.deleteDir empties it); no end separator. */
	public static String getMediaCachePath(Context c) {
		File base = c.getExternalCacheDir();
		File dir = new File(base != null ? base : c.getCacheDir(), "photo");
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	/** The picture decoded at no more than about 1000 pixels a side (halving), for thumbnails. */
	public static android.graphics.Bitmap revitionImageSize(String path) throws IOException {
		android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		InputStream in = new java.io.FileInputStream(path);
		try {
			android.graphics.BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
		int sample = 1;
		while (Math.max(options.outWidth, options.outHeight) / sample > 1000) {
			sample *= 2;
		}
		options = new android.graphics.BitmapFactory.Options();
		options.inSampleSize = sample;
		in = new java.io.FileInputStream(path);
		try {
			return android.graphics.BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}
}
