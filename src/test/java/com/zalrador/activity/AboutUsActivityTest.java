/*
 * Drives the about screen against the stub server from Backend.start. setUp builds a fresh
 * activity, and the tests click its rows and read the intents, toasts, dialogs and notifications
 * that follow. The update test first checks the up-to-date path at the server's version 1.0. It
 * then raises latestVersion to 1.1 and follows the prompt through to the finished download
 * notification and the saved file.
 */
package com.zalrador.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.zalrador.Backend;
import com.zalrador.R;
import com.zalrador.activity.my.FeedBackActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AboutUsActivityTest {
	private AboutUsActivity about;

	@Before
	public void setUp() {
		Backend.start();
		about = Robolectric.buildActivity(AboutUsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AboutUsActivity.class)).setup().get();
	}

	/**
	 * Clicks a row and returns the intent it started; getNextStartedActivity also removes that
	 * intent, so each call sees only what its own click launched.
	 */
	private Intent open(int row) {
		about.findViewById(row).performClick();
		return shadowOf(about).getNextStartedActivity();
	}

	@Test
	public void showsTheVersionAndItsRowsOpenTheirPages() {
		assertEquals("V1.0", ((TextView) about.findViewById(R.id.tv_aboutversion)).getText().toString());
		// The contact, services, introduce and zhaopin rows all open MyWebView and differ only in
		// the TITLE extra, so only the first is checked for its target class.
		Intent contact = open(R.id.row_contact);
		assertEquals(MyWebView.class.getName(), contact.getComponent().getClassName());
		assertEquals("联系我们", contact.getStringExtra("TITLE"));
		assertEquals("服务条款", open(R.id.row_services).getStringExtra("TITLE"));
		assertEquals("公司简介", open(R.id.row_introduce).getStringExtra("TITLE"));
		assertEquals("招聘信息", open(R.id.row_zhaopin).getStringExtra("TITLE"));
		Intent help = open(R.id.row_help);
		assertEquals(MyHelpWebActivity.class.getName(), help.getComponent().getClassName());
		assertTrue(help.getStringExtra("URL").startsWith("http"));
		assertEquals(FeedBackActivity.class.getName(), open(R.id.row_feedback).getComponent().getClassName());
	}

	@Test
	public void checkUpdateSaysUpToDateOrDownloadsTheNewerVersion() throws Exception {
		about.findViewById(R.id.row_update).performClick();
		// The version check answers asynchronously, so the test idles until a toast appears; with
		// the server at 1.0 and the app at V1.0 no update is offered.
		Backend.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("已是新版本", ShadowToast.getTextOfLatestToast());
		assertEquals("已是最新版本", ((TextView) about.findViewById(R.id.tv_verdesc)).getText().toString());

		StubServer server = Backend.start();
		server.latestVersion = "1.1";
		try {
			about.findViewById(R.id.row_update).performClick();
			Backend.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertEquals("发现新版本V1.1，是否立即下载更新？",
					((TextView) dialog.findViewById(R.id.content_tv)).getText().toString());
			dialog.findViewById(R.id.btn_ok).performClick();
			final NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// The download first shows an in-progress title, so the wait ends only once the first
			// notification's title has changed from it.
			Backend.idleUntil(() -> !shadowOf(nm).getAllNotifications().isEmpty()
					&& !"正在下载".equals(shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentTitle()));
			Notification done = shadowOf(nm).getAllNotifications().get(0);
			assertEquals("下载完成", shadowOf(done).getContentTitle());
			assertEquals(R.drawable.icon, done.getSmallIcon().getResId());
		} finally {
			// Restored in finally so that a failed assertion leaves later tests with no update on
			// offer.
			server.latestVersion = "1.0";
		}
		// The file name is built from the new version, app-1.1.apk, in the app's external
		// downloads folder.
		File apk = new File(about.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "app-1.1.apk");
		assertEquals("stand-in package, version 1.1\n", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
	}
}
