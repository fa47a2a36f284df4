/*
 * Tests the demo log-in reached from the log-in screen's taste button: a code is sent to a mobile
 * number, and the right code logs the phone into the demo account. The test checks the local
 * refusals, the sent-code toast and countdown label, and a wrong code. It then checks that
 * MainActivity opens, that both the taste and log-in screens finish, and that the session and
 * number are saved. setUp registers no company, because the number only has to receive a code.
 */
package com.dravetec.my.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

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
public class MyTasteActivityTest {
	private static final String MOBILE = "13655501001";

	@Before
	public void setUp() {
		Backend.start();
	}

	@Test
	public void smsCodeLogsIntoTheDemoAccountAndOpensTheMainScreen() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.btn_taste).performClick();
		Intent opened = shadowOf(login).getNextStartedActivity();
		// The taste screen is built from the intent the log-in screen started, so that log-in
		// screen is the one checked as finished later.
		final MyTasteActivity taste = Robolectric.buildActivity(MyTasteActivity.class, opened).setup().get();
		EditText phone = (EditText) taste.findViewById(R.id.tv_phone);
		EditText code = (EditText) taste.findViewById(R.id.editview_login_authcode);

		taste.findViewById(R.id.button_login_getcode).performClick();
		assertEquals("请输入您的手机号", ShadowToast.getTextOfLatestToast());
		phone.setText("1365550");
		taste.findViewById(R.id.button_login_getcode).performClick();
		assertEquals("您输入的手机号格式有误", ShadowToast.getTextOfLatestToast());
		phone.setText(MOBILE);
		taste.findViewById(R.id.btn_ok).performClick();
		assertEquals("请输入手机验证码", ShadowToast.getTextOfLatestToast());

		taste.findViewById(R.id.button_login_getcode).performClick();
		Backend.idleUntil(() -> !taste.findViewById(R.id.button_login_getcode).isEnabled());
		assertEquals("验证码已发送至" + MOBILE, ShadowToast.getTextOfLatestToast());
		// While disabled after sending, the code button shows a countdown ending in seconds.
		assertTrue(((Button) taste.findViewById(R.id.button_login_getcode)).getText().toString().endsWith("秒"));

		String right = Backend.start().lastCode(MOBILE);
		// Using 111111 when the real code is 000000, else 000000, always gives a wrong six-digit
		// code.
		code.setText(right.equals("000000") ? "111111" : "000000");
		taste.findViewById(R.id.btn_ok).performClick();
		Backend.idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(taste.isFinishing());

		code.setText(right);
		taste.findViewById(R.id.btn_ok).performClick();
		Backend.idleUntil(() -> taste.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(taste).getNextStartedActivity().getComponent().getClassName());
		// The log-in screen that opened the taste screen is closed as well.
		assertTrue(login.isFinishing());
		assertNotNull(SharedPreferencesUtil.readSessionid(taste));
		assertEquals(MOBILE, SharedPreferencesUtil.readPhoneNum(taste));
	}
}
