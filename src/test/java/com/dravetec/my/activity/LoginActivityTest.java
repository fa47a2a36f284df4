/*
 * Tests the log-in screen against a company admin registered once in setUp. One test checks the
 * local refusals in order: missing number, malformed number, missing password. The other submits a
 * wrong password, expecting the server's message and no next screen, then the right one with
 * remember-me ticked. After that MainActivity is started, a user id and session are saved, chat
 * logs in, and a new log-in screen comes prefilled.
 */
package com.dravetec.my.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.easemob.chat.EMChatManager;
import com.zalrador.Backend;
import com.zalrador.MainActivity;
import com.zalrador.R;
import com.zalrador.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	private static final String MOBILE = "13911112222";

	@Before
	public void setUp() throws Exception {
		Backend.start();
		// A recorded SMS code means an earlier test in this run already registered the number.
		if (Backend.start().lastCode(MOBILE) == null) {
			Backend.registerCompany(MOBILE, "secret1");
		}
	}

	private static void fill(LoginActivity login, String mobile, String password) {
		((EditText) login.findViewById(R.id.et_numb)).setText(mobile);
		((EditText) login.findViewById(R.id.et_passw)).setText(password);
	}

	@Test
	public void blankOrMalformedInputIsRefused() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("请先输入您的手机号", ShadowToast.getTextOfLatestToast());
		// The password is kept non-blank here so that the number's format is the first check to
		// fail.
		fill(login, "1391111", "x");
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("您输入的手机号格式有误", ShadowToast.getTextOfLatestToast());
		fill(login, MOBILE, "");
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("请先输入您的密码", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void wrongPasswordShowsTheServersMessageThenTheRightOneLogsIn() throws Exception {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		fill(login, MOBILE, "wrong");
		login.findViewById(R.id.btn_login).performClick();
		Backend.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		// A refused log-in keeps the user on the screen and starts no other activity.
		assertNull(shadowOf(login).getNextStartedActivity());

		fill(login, MOBILE, "secret1");
		((CheckBox) login.findViewById(R.id.ck_rembernumb1)).setChecked(true);
		login.findViewById(R.id.btn_login).performClick();
		Backend.idleUntil(() -> login.isFinishing());
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		final String userid = SharedPreferencesUtil.readUserid(login);
		assertNotNull(SharedPreferencesUtil.readSessionid(login));
		// Chat log-in completes after the screen closes, so the test waits for the chat user to
		// equal the saved user id.
		Backend.idleUntil(() -> userid.equals(EMChatManager.getInstance().getCurrentUser()));

		// With remember-me ticked, the next log-in screen reads the saved number and password back
		// into its fields.
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(MOBILE, ((EditText) again.findViewById(R.id.et_numb)).getText().toString());
		assertEquals("secret1", ((EditText) again.findViewById(R.id.et_passw)).getText().toString());
		assertTrue(((CheckBox) again.findViewById(R.id.ck_rembernumb1)).isChecked());
		// The company id row is expected to stay hidden on the prefilled screen.
		assertEquals(View.GONE, again.findViewById(R.id.company_id_ll).getVisibility());
	}
}
