/*
 * Logs in a company admin, registering the company only when the backend has never seen the
 * number. It then checks the feedback screen: whitespace-only text gets a prompt toast and the
 * screen stays open, while real text is sent, thanked with a toast, and the screen closes.
 */
package com.zalrador.activity.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.EditText;

import com.dravetec.my.activity.Accounts;
import com.zalrador.Backend;
import com.zalrador.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {
	private static final String MOBILE = "13655507001";

	@Test
	public void blankTextIsRefusedAndSentTextIsThankedAndCloses() throws Exception {
		// A null last code means this mobile has never registered on the running backend. Later
		// runs reuse the account.
		if (Backend.start().lastCode(MOBILE) == null) {
			Backend.registerCompany(MOBILE, "pw1234");
		}
		// Accounts.logIn is expected to return null on success.
		assertNull(Accounts.logIn(MOBILE, "pw1234"));
		final FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), FeedBackActivity.class)).setup().get();
		EditText content = (EditText) feedback.findViewById(R.id.et_content);
		// Spaces alone count as blank, so the screen's check ignores surrounding whitespace.
		content.setText("   ");
		feedback.findViewById(R.id.btn_send).performClick();
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		assertFalse(feedback.isFinishing());

		content.setText("签到页面希望能显示地图");
		feedback.findViewById(R.id.btn_send).performClick();
		// Sending is asynchronous. The thank-you toast is read only after the screen has finished.
		Backend.idleUntil(() -> feedback.isFinishing());
		assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
	}
}
