/*
 * Tests password reset by SMS code. The forgot-password screen is reached from the log-in screen's
 * link, a code is requested, and a mismatched confirmation, a wrong code and finally the right
 * code are submitted in that order. Afterwards Accounts.logIn shows that the old password fails
 * and the new one works. setUp registers the test's number once, and a second test walks the blank
 * and malformed checks field by field.
 */
package com.dravetec.my.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.zalrador.Backend;
import com.zalrador.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForgotPwdActivityTest {
	private static final String MOBILE = "13655502001";

	@Before
	public void setUp() throws Exception {
		Backend.start();
		// A recorded code means an earlier test in the run already registered this number, so
		// registering again is skipped and the tests share the account.
		if (Backend.start().lastCode(MOBILE) == null) {
			Backend.registerCompany(MOBILE, "old111");
		}
	}

	private static void set(ForgotPwdActivity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void smsCodeResetsThePasswordAndOnlyTheNewOneLogsIn() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.textview_forgot_password).performClick();
		final ForgotPwdActivity forgot = Robolectric.buildActivity(ForgotPwdActivity.class,
				shadowOf(login).getNextStartedActivity()).setup().get();

		set(forgot, R.id.tv_mobile, MOBILE);
		forgot.findViewById(R.id.button_login_getcode).performClick();
		// The code button turns disabled once the request has gone through, which is the signal
		// that lastCode now holds this number's code.
		Backend.idleUntil(() -> !forgot.findViewById(R.id.button_login_getcode).isEnabled());
		String code = Backend.start().lastCode(MOBILE);

		set(forgot, R.id.tv_code, code.equals("000000") ? "111111" : "000000");
		set(forgot, R.id.tv_newpwd, "new222");
		set(forgot, R.id.tv_renewpwd, "new223");
		forgot.findViewById(R.id.btn_ok).performClick();
		// The mismatch is caught on the screen before any request, so the toast is checked at once
		// without waiting.
		assertEquals("您的密码和确认密码不一致", ShadowToast.getTextOfLatestToast());
		set(forgot, R.id.tv_renewpwd, "new222");
		forgot.findViewById(R.id.btn_ok).performClick();
		// The wrong code is refused by the server, so the test waits for its toast and the screen
		// stays open.
		Backend.idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(forgot.isFinishing());

		set(forgot, R.id.tv_code, code);
		forgot.findViewById(R.id.btn_ok).performClick();
		Backend.idleUntil(() -> forgot.isFinishing());
		assertEquals("密码重置成功，请用新密码登录", ShadowToast.getTextOfLatestToast());

		// Both log-ins run after the reset, so the old password's failure shows it was replaced.
		assertEquals("密码错误", Accounts.logIn(MOBILE, "old111"));
		assertNull(Accounts.logIn(MOBILE, "new222"));
	}

	@Test
	public void blankOrMalformedFieldsAreRefused() {
		ForgotPwdActivity forgot = Robolectric.buildActivity(ForgotPwdActivity.class).setup().get();
		// Asking for a code with no number is refused before anything is sent.
		forgot.findViewById(R.id.button_login_getcode).performClick();
		assertEquals("请先输入您的手机号", ShadowToast.getTextOfLatestToast());
		forgot.findViewById(R.id.btn_ok).performClick();
		assertEquals("请输入您的手机号", ShadowToast.getTextOfLatestToast());
		set(forgot, R.id.tv_mobile, "1365550");
		forgot.findViewById(R.id.btn_ok).performClick();
		assertEquals("您的手机号不正确", ShadowToast.getTextOfLatestToast());
		set(forgot, R.id.tv_mobile, MOBILE);
		forgot.findViewById(R.id.btn_ok).performClick();
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		set(forgot, R.id.tv_code, "123456");
		forgot.findViewById(R.id.btn_ok).performClick();
		assertEquals("请输入您的密码", ShadowToast.getTextOfLatestToast());
		set(forgot, R.id.tv_newpwd, "x");
		forgot.findViewById(R.id.btn_ok).performClick();
		assertEquals("请输入您的确认密码", ShadowToast.getTextOfLatestToast());
	}
}
