/*
 * Tests changing the password while logged in. fill types the old, new and repeated passwords and
 * presses OK in one step, so each assertion reads that click's toast. The first test logs in and
 * sends a wrong old password, waiting for the server's refusal. It then sends the right one and
 * checks that the saved password and later log-ins follow the new value. The second test walks the
 * local checks for blank and mismatched fields.
 */
package com.dravetec.my.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.EditText;

import com.zalrador.Backend;
import com.zalrador.R;
import com.zalrador.config.CommKey;
import com.zalrador.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ModPwdActivityTest {
	private static final String MOBILE = "13655503001";

	@Before
	public void setUp() throws Exception {
		Backend.start();
		if (Backend.start().lastCode(MOBILE) == null) {
			Backend.registerCompany(MOBILE, "old111");
		}
	}

	private static void fill(ModPwdActivity a, String old, String pwd, String again) {
		((EditText) a.findViewById(R.id.tv_oldpwd)).setText(old);
		((EditText) a.findViewById(R.id.tv_newpwd)).setText(pwd);
		((EditText) a.findViewById(R.id.tv_renewpwd)).setText(again);
		a.findViewById(R.id.btn_ok).performClick();
	}

	@Test
	public void wrongOldPasswordIsRefusedThenTheNewOneIsSavedAndLogsIn() throws Exception {
		assertNull(Accounts.logIn(MOBILE, "old111"));
		final ModPwdActivity mod = Robolectric.buildActivity(ModPwdActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ModPwdActivity.class)).setup().get();
		fill(mod, "wrong", "new222", "new222");
		// The old password is checked by the server, so the refusal arrives later and must be
		// waited for; the screen stays open.
		Backend.idleUntil(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(mod.isFinishing());

		fill(mod, "old111", "new222", "new222");
		Backend.idleUntil(() -> mod.isFinishing());
		// The locally saved password is replaced by the new one.
		assertEquals("new222", SharedPreferencesUtil.getString(mod, CommKey.key_pwd_qdb));
		assertEquals("密码错误", Accounts.logIn(MOBILE, "old111"));
		assertNull(Accounts.logIn(MOBILE, "new222"));
	}

	@Test
	public void blankOrMismatchedFieldsAreRefused() {
		ModPwdActivity mod = Robolectric.buildActivity(ModPwdActivity.class).setup().get();
		// The local checks run old, new, repeat, then equality; each call fills one more field so
		// the next message shows.
		fill(mod, "", "", "");
		assertEquals("请输入您的旧密码", ShadowToast.getTextOfLatestToast());
		fill(mod, "a", "", "");
		assertEquals("请输入您的新密码", ShadowToast.getTextOfLatestToast());
		fill(mod, "a", "b", "");
		assertEquals("请再次输入您的密码", ShadowToast.getTextOfLatestToast());
		fill(mod, "a", "b", "c");
		assertEquals("请确认两次输入的新密码相同", ShadowToast.getTextOfLatestToast());
	}
}
