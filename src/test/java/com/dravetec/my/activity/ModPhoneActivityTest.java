/*
 * Tests changing the account's mobile number. The old number logs in through Accounts, then
 * ModPhoneActivity checks the number and code fields locally, sends a code to the new number,
 * rejects a wrong code and accepts the right one. A successful change clears the session and the
 * chat log-in. After that the server no longer knows the old number, and the new one logs in with
 * the unchanged password.
 */
package com.dravetec.my.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.EditText;

import com.easemob.chat.EMChatManager;
import com.zalrador.Backend;
import com.zalrador.R;
import com.zalrador.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ModPhoneActivityTest {
	private static final String OLD = "13655504001";
	private static final String NEW = "13655504002";

	@Before
	public void setUp() throws Exception {
		Backend.start();
		if (Backend.start().lastCode(OLD) == null) {
			Backend.registerCompany(OLD, "pw1234");
		}
	}

	@Test
	public void codeToTheNewNumberChangesItThenLogsOutAndTheNewNumberLogsIn() throws Exception {
		assertNull(Accounts.logIn(OLD, "pw1234"));
		final ModPhoneActivity mod = Robolectric.buildActivity(ModPhoneActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ModPhoneActivity.class)).setup().get();
		EditText phone = (EditText) mod.findViewById(R.id.tv_phone);
		EditText code = (EditText) mod.findViewById(R.id.editview_login_authcode);

		mod.findViewById(R.id.button_login_getcode).performClick();
		assertEquals("请输入您的手机号", ShadowToast.getTextOfLatestToast());
		phone.setText("1365550");
		mod.findViewById(R.id.button_login_getcode).performClick();
		assertEquals("您输入的手机号格式有误", ShadowToast.getTextOfLatestToast());
		phone.setText(NEW);
		// OK with no code is refused locally, before any code has been requested.
		mod.findViewById(R.id.btn_ok).performClick();
		assertEquals("请输入手机验证码", ShadowToast.getTextOfLatestToast());

		mod.findViewById(R.id.button_login_getcode).performClick();
		Backend.idleUntil(() -> !mod.findViewById(R.id.button_login_getcode).isEnabled());
		// The code is read for NEW, so it was sent to the number being switched to, not to the one
		// logged in.
		String right = Backend.start().lastCode(NEW);
		// Using 111111 when the real code is 000000, else 000000, always gives a wrong code.
		code.setText(right.equals("000000") ? "111111" : "000000");
		mod.findViewById(R.id.btn_ok).performClick();
		Backend.idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(mod.isFinishing());

		code.setText(right);
		mod.findViewById(R.id.btn_ok).performClick();
		Backend.idleUntil(() -> mod.isFinishing());
		assertEquals("手机号已改为" + NEW + "，请重新登录", ShadowToast.getTextOfLatestToast());
		// A successful change clears the saved session and logs out of chat, which is why the
		// toast asks the user to log in again.
		assertNull(SharedPreferencesUtil.readSessionid(mod));
		assertNull(EMChatManager.getInstance().getCurrentUser());

		assertEquals("该手机号未注册", Accounts.logIn(OLD, "pw1234"));
		assertNull(Accounts.logIn(NEW, "pw1234"));
		// The fresh log-in with the new number writes a session id back.
		assertNotNull(SharedPreferencesUtil.readSessionid(mod));
	}
}
