/*
 * A process-wide downloader bound to the application context: download starts a thread that
 * streams a URL into a file and reports through notice. notice posts one notification per URL,
 * first while the download runs, then on success or failure. The URL's hash is the notification
 * id, so each stage replaces the previous notice for that URL. The success notice carries an
 * intent that opens the saved file as an Android package.
 */
package com.zalrador.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Downloads a file (the app's update) in the background; a notification tells how it went. */
public class DownloadUtil {
	private static final String CHANNEL = "download";
	private static DownloadUtil instance;
	private final Context context;

	private DownloadUtil(Context c) {
		context = c.getApplicationContext();
	}

	public static synchronized DownloadUtil getInstance(Context c) {
		if (instance == null) {
			instance = new DownloadUtil(c);
		}
		return instance;
	}

	/** Saves url under its own name in the app's download folder (else its cache); tapping the done notification opens the file. */
	public void download(final String url, final int iconRes) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// getExternalFilesDir returns null when external storage is unavailable, hence the
				// fallback to the cache folder.
				File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
				if (dir == null) {
					dir = context.getCacheDir();
				}
				// The same URL gives the same id, so a repeated download reuses its notification
				// and PendingIntent.
				int id = url.hashCode();
				File file = null;
				try {
					URL u = new URL(url);
					// Takes the text after the last slash of the path: ".../app/x.apk" gives
					// "x.apk", while a path ending in a slash gives "" and falls back to
					// download.apk.
					String name = u.getPath().substring(u.getPath().lastIndexOf('/') + 1);
					file = new File(dir, name.length() == 0 ? "download.apk" : name);
					notice(id, iconRes, "正在下载", file.getName(), null);
					HttpURLConnection c = (HttpURLConnection) u.openConnection();
					InputStream in = c.getInputStream();
					OutputStream out = new FileOutputStream(file);
					try {
						byte[] buf = new byte[8192];
						for (int n; (n = in.read(buf)) > 0;) {
							out.write(buf, 0, n);
						}
					} finally {
						out.close();
						in.close();
						c.disconnect();
					}
					notice(id, iconRes, "下载完成", file.getName(), file);
				} catch (IOException e) {
					Logger.e("DownloadUtil", url + ": " + e);
					if (file != null) {
						// The partial file is removed, so a failed run leaves nothing behind.
						file.delete();
					}
					notice(id, iconRes, "下载失败", url, null);
				}
			}
		}).start();
	}

	private void notice(int id, int iconRes, String title, String text, File done) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder b;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// A channel is needed from Android O on for the notice to show; creating an existing
			// channel again changes nothing.
			nm.createNotificationChannel(new NotificationChannel(CHANNEL, "下载", NotificationManager.IMPORTANCE_LOW));
			b = new Notification.Builder(context, CHANNEL);
		} else {
			b = new Notification.Builder(context);
		}
		b.setSmallIcon(iconRes).setContentTitle(title).setContentText(text).setAutoCancel(true);
		if (done != null) {
			Intent open = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(done),
					"application/vnd.android.package-archive").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			b.setContentIntent(PendingIntent.getActivity(context, id, open, PendingIntent.FLAG_UPDATE_CURRENT));
		}
		nm.notify(id, b.getNotification());
	}
}
