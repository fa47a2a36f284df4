package com.zalrador.activity.friends;

import static org.junit.Assert.assertNull;

import com.dravetec.my.activity.Accounts;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.zalrador.Backend;
import com.zalrador.utils.SharedPreferencesUtil;

import org.robolectric.RuntimeEnvironment;

/** The friends tests' users: each an admin of their own company, logged in through the log-in screen. */
public final class Friends {
	private Friends() {
	}

	/** Logs the user in (registering their company the first time) and gives their user id. */
	public static String logIn(String mobile) throws Exception {
		if (Backend.start().lastCode(mobile) == null) {
			Backend.registerCompany(mobile, "pw1234");
		}
		assertNull(Accounts.logIn(mobile, "pw1234"));
		return SharedPreferencesUtil.readUserid(RuntimeEnvironment.getApplication());
	}

	/** The logged-in me asks other, who accepts on their own phone; me stays logged in. */
	public static void befriend(String me, String other) throws Exception {
		EMContactManager.getInstance().addContact(other, "hi");
		EMChatManager.getInstance().login(other, "");
		EMContactManager.getInstance().acceptInvitation(me);
		EMChatManager.getInstance().login(me, "");
	}
}
