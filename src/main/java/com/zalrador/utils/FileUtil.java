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
}
