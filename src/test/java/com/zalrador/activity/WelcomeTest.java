/*
 * Tests the splash screen. On a fresh start it saves a welcome image URL from the stub server and
 * copies the bundled dywl.db asset into the databases folder on its own thread. Once two seconds
 * of looper time pass it opens login, or the main screen when a login is already saved.
 */
package com.zalrador.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.dravetec.my.activity.LoginActivity;
import com.zalrador.Backend;
import com.zalrador.MainActivity;
import com.zalrador.utils.FileUtil;
import com.zalrador.utils.SharedPreferencesUtil;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

	@Before
	public void setUp() {
		Backend.start();
	}

	@Test
	public void splashCopiesTheDbSavesTheWelcomeImageAndOpensLogin() throws Exception {
		final Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
		Backend.idleUntil(() -> SharedPreferencesUtil.getWelComeUrl(welcome) != null);
		assertTrue(SharedPreferencesUtil.getWelComeUrl(welcome).startsWith(Backend.start().baseUrl()));

		// the copy runs on its own thread: wait until the file holds the asset
		final File db = welcome.getDatabasePath("dywl.db");
		// Requiring a nonzero length and matching MD5s of asset and file ends the wait only when
		// the copy is complete, not merely begun.
		final String asset = FileUtil.getFileMD5(welcome.getAssets().open("dywl.db"));
		Backend.idleUntil(() -> db.length() > 0 && asset.equals(FileUtil.getFileMD5(new FileInputStream(db))));

		// Two seconds of looper time run the splash delay, so the next screen has been started by
		// the assertions below.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void aSavedLoginGoesStraightToTheMainScreen() {
		// An activity that is created but not set up serves as the Context for saving a login
		// before the splash that reads it is built.
		Welcome context = Robolectric.buildActivity(Welcome.class).get();
		SharedPreferencesUtil.saveQdbPhoneNum(context, "13800000000", "s1", "1", "", "pw", "", false, "1");
		Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(MainActivity.class.getName(),
				shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
	}
}
