package com.zalrador.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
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
	public static Bitmap revitionImageSize(String path) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		InputStream in = new FileInputStream(path);
		try {
			BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
		int sample = 1;
		while (Math.max(options.outWidth, options.outHeight) / sample > 1000) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		in = new FileInputStream(path);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}

	/** The last part of an address or path: "http://h/files/a_big.png" gives "a_big.png". */
	public static String getFileName(String urlOrPath) {
		return urlOrPath.substring(urlOrPath.lastIndexOf('/') + 1);
	}

	/** Copies a file; whether it was copied. */
	public static boolean copy(String srcPath, String dstPath) {
		try {
			return copy(new FileInputStream(srcPath), dstPath);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/** Writes the stream to a file and closes it; whether it was written. */
	public static boolean copy(InputStream in, String dstPath) {
		try {
			OutputStream out = new FileOutputStream(dstPath);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/** The folder saved pictures go to (the device's Pictures/<package>), ending in a separator. */
	public static String getPicLocPath(Context c) {
		File dir = new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES), c.getPackageName());
		dir.mkdirs();
		return dir.getAbsolutePath() + File.separator;
	}

	/** Writes the picture to the file, as PNG when its name ends in .png, else as JPEG. */
	public static void getPhoto(Bitmap bitmap, String dstPath) {
		Bitmap.CompressFormat format = dstPath.endsWith(".png")
				? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
		try {
			OutputStream out = new FileOutputStream(dstPath);
			try {
				bitmap.compress(format, 100, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
