/*
 * Tests the form for a new sign, run with a logged-in account and a location fix set up by
 * `SignSession` before the screen is built. The tests cover the refusals for a missing type or
 * blank address, and that the three type checkboxes exclude each other. They also check that a
 * sign-off with a note and photo is stored as sent, and that a typed address and one photo survive
 * a refused send and a cut-off one. The controller is kept so that pausing and resuming can act as
 * coming back from the camera. Stored signs are read back through `SignSession.call` with the
 * saved session.
 */
package com.dravetec.ydbg.activity.qiandao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalrador.Backend;
import com.zalrador.R;

import java.io.InputStream;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewSignActivityTest {
	private ActivityController<NewSignActivity> controller;
	private NewSignActivity screen;

	@Before
	public void setUp() throws Exception {
		SignSession.login("13800001001");
		// Must run before the screen is built, so its address fields start with the fix, as the
		// second test checks.
		SignSession.locate();
		controller = Robolectric.buildActivity(NewSignActivity.class, new Intent()).setup();
		screen = controller.get();
	}

	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void noTypeOrABlankAddressIsRefused() {
		screen.findViewById(R.id.btn_save).performClick();
		assertEquals("请选择签到类型", ShadowToast.getTextOfLatestToast());

		screen.findViewById(R.id.ck_signdialog_sign).performClick();
		((EditText) screen.findViewById(R.id.tv_addr)).setText("   ");
		screen.findViewById(R.id.btn_save).performClick();
		assertEquals("请填写当前位置", ShadowToast.getTextOfLatestToast());
		// A refusal keeps the form open.
		assertFalse(screen.isFinishing());
	}

	@Test
	public void signOffWithANoteAndAPhotoIsSentAndConfirmed() throws Exception {
		assertEquals("当前位置：" + SignSession.ADDRESS, text(R.id.current_location_tv));
		assertEquals(SignSession.ADDRESS, text(R.id.tv_addr));

		// the three types exclude each other; the checked one shows the time
		screen.findViewById(R.id.ck_signdialog_sign).performClick();
		// Checking sign-off unchecks sign-in and hides its time field. Only the checked type shows
		// an HH:MM time.
		screen.findViewById(R.id.ck_signdialog_signoff).performClick();
		assertFalse(((CheckBox) screen.findViewById(R.id.ck_signdialog_sign)).isChecked());
		assertEquals(View.GONE, screen.findViewById(R.id.tv_sign_time).getVisibility());
		assertTrue(text(R.id.tv_signoff_time).matches("\\d{2}:\\d{2}"));

		((EditText) screen.findViewById(R.id.edit_sign_text)).setText("拜访客户后下班");
		// The counter shows what is left of a 300-character limit: the note has 7 characters, and
		// 300 − 7 = 293.
		assertEquals("293", text(R.id.max_num_tv));
		GridView grid = (GridView) screen.findViewById(R.id.gd_signdialog);
		byte[] photo = SignSession.takePhoto(screen, grid);
		// One photo plus the trailing add cell that `takePhoto` taps makes 2 cells.
		assertEquals(2, grid.getAdapter().getCount());

		screen.findViewById(R.id.btn_save).performClick();
		Backend.idleUntil(() -> screen.isFinishing());
		assertEquals("下班签退成功", ShadowToast.getTextOfLatestToast());

		// The newest sign is the first entry of page 0.
		JsonObject sign = SignSession.call("GET", "/sign/?pages=0&limit=10&lat=0&lng=0", null)
				.getAsJsonArray("data").get(0).getAsJsonObject();
		assertEquals("签退", sign.get("atype").getAsString());
		assertEquals("拜访客户后下班", sign.get("content").getAsString());
		assertEquals(SignSession.ADDRESS, sign.get("uposition").getAsString());
		assertEquals(SignSession.LAT, sign.get("lat").getAsString());
		String url = sign.getAsJsonArray("picurl").get(0).getAsString();
		// The stored address names the small image. Swapping in "big" fetches the uploaded file,
		// which must equal the photo byte for byte.
		try (InputStream in = new URL(url.replace("small", "big")).openStream()) {
			assertArrayEquals(photo, in.readAllBytes());
		}
	}

	@Test
	public void aTypedAddressStaysAndARefusedOrUnsentSignGoesOutAgainWithItsPhotoOnce() throws Exception {
		screen.findViewById(R.id.ck_signdialog_dot).performClick();
		((EditText) screen.findViewById(R.id.tv_addr)).setText("东门");
		SignSession.takePhoto(screen, (GridView) screen.findViewById(R.id.gd_signdialog));
		// The typed address must not be overwritten by the location fix when the screen resumes.
		controller.pause().resume(); // back from the camera
		assertEquals("东门", text(R.id.tv_addr));

		// Makes one refused send and one cut-off send, and this third click is the one that
		// succeeds.
		SignSession.refusedThenCutOff(screen.findViewById(R.id.btn_save));
		screen.findViewById(R.id.btn_save).performClick();
		Backend.idleUntil(() -> screen.isFinishing());
		JsonObject sign = SignSession.call("GET", "/sign/?pages=0&limit=1&lat=0&lng=0", null)
				.getAsJsonArray("data").get(0).getAsJsonObject();
		assertEquals("东门", sign.get("uposition").getAsString());
		// Three sends were made, but the stored sign holds its photo only once.
		assertEquals(1, sign.getAsJsonArray("picurl").size());
	}
}
