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

	/** Sets a new password through the forgot-password screen with the SMS code the stand-in sent. */
	public static void resetPassword(String mobile, String password) throws Exception {
		final ForgotPwdActivity forgot = Robolectric.buildActivity(ForgotPwdActivity.class).setup().get();
		((EditText) forgot.findViewById(R.id.tv_mobile)).setText(mobile);
		forgot.findViewById(R.id.button_login_getcode).performClick();
		Backend.idleUntil(() -> !forgot.findViewById(R.id.button_login_getcode).isEnabled());
		((EditText) forgot.findViewById(R.id.tv_code)).setText(Backend.start().lastCode(mobile));
		((EditText) forgot.findViewById(R.id.tv_newpwd)).setText(password);
		((EditText) forgot.findViewById(R.id.tv_renewpwd)).setText(password);
		forgot.findViewById(R.id.btn_ok).performClick();
		Backend.idleUntil(forgot::isFinishing);
	}
}
