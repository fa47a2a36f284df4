package com.dravetec.my.activity;

import android.widget.EditText;

import com.easemob.chat.EMChatManager;
import com.zalrador.Backend;
import com.zalrador.R;
import com.zalrador.utils.SharedPreferencesUtil;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Logs in through the log-in screen, as a user does before opening the profile's screens. */
public final class Accounts {
	private Accounts() {
	}

	/** null when the log-in went through (and chat is logged in), else the toast it showed. */
	public static String logIn(String mobile, String password) throws Exception {
		ShadowToast.reset();
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_numb)).setText(mobile);
		((EditText) login.findViewById(R.id.et_passw)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		Backend.idleUntil(() -> login.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
		if (!login.isFinishing()) {
			return ShadowToast.getTextOfLatestToast();
		}
		final String userid = SharedPreferencesUtil.readUserid(login);
		Backend.idleUntil(() -> userid.equals(EMChatManager.getInstance().getCurrentUser()));
		return null;
	}
}
