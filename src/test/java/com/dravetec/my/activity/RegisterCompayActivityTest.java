/*
 * Tests registering a company. After a missing contact person is refused, the form requests an SMS
 * code and submits with the code and password. It then waits for a dialog whose message names the
 * company and ends with its numeric id. Confirming the dialog opens MainActivity, and a new log-in
 * screen then accepts the admin's number and password.
 */
package com.dravetec.my.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrador.Backend;
import com.zalrador.MainActivity;
import com.zalrador.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterCompayActivityTest {
	private static final String MOBILE = "13733334444";

	@Before
	public void setUp() {
		Backend.start();
	}

	private static void set(RegisterCompayActivity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void registerACompanyThenItsAdminLogsIn() throws Exception {
		final RegisterCompayActivity reg = Robolectric.buildActivity(RegisterCompayActivity.class).setup().get();
		set(reg, R.id.et_companyname, "测试公司");
		reg.findViewById(R.id.btn_reg).performClick();
		// The company name alone is not enough; the contact person is the first missing field
		// reported.
		assertEquals("请输入联系人", ShadowToast.getTextOfLatestToast());

		set(reg, R.id.et_personname, "张三");
		set(reg, R.id.et_phonenum, MOBILE);
		reg.findViewById(R.id.btn_getcode).performClick();
		// Both conditions are waited for, so the code field is filled only after lastCode holds a
		// code and the button has turned disabled.
		Backend.idleUntil(() -> Backend.start().lastCode(MOBILE) != null && !reg.findViewById(R.id.btn_getcode).isEnabled());
		set(reg, R.id.et_code, Backend.start().lastCode(MOBILE));
		set(reg, R.id.et_loginpwd, "pw123");
		reg.findViewById(R.id.btn_reg).performClick();
		// The wait requires the message view as well as a dialog before the text is read.
		Backend.idleUntil(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.tv_message) != null);

		Dialog dialog = ShadowDialog.getLatestDialog();
		String message = ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString();
		// (?s) lets .* cross line breaks, so the company name may sit on any line while the text
		// must end with the id label and digits, as in a message ending "企业id:1024".
		assertTrue(message, message.matches("(?s).*测试公司.*企业id:\\d+"));
		dialog.findViewById(R.id.img_submit).performClick();
		assertEquals(MainActivity.class.getName(),
				shadowOf(reg).getNextStartedActivity().getComponent().getClassName());

		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_numb)).setText(MOBILE);
		((EditText) login.findViewById(R.id.et_passw)).setText("pw123");
		login.findViewById(R.id.btn_login).performClick();
		Backend.idleUntil(() -> login.isFinishing());
		// A started next screen after the log-in finishes shows that the registered admin can log
		// in.
		assertNotNull(shadowOf(login).getNextStartedActivity());
	}
}
