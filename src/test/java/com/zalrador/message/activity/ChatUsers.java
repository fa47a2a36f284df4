package com.zalrador.message.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import android.widget.CheckBox;
import android.widget.EditText;

import com.dravetec.activity.addr.SelectPhoneBookActivity;
import com.dravetec.bean.PhoneBookInfo;
import com.dravetec.my.activity.Accounts;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.zalrador.Backend;
import com.zalrador.R;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.simple.eventbus.EventBus;

/** The chat tests' users (each a company's admin, named 管理员) and groups, made through the app's screens. */
public final class ChatUsers {
	private ChatUsers() {
	}

	/** Logs in as the admin of mobile's company (registered on first use); returns the chat name (user id). */
	public static String logIn(String mobile) throws Exception {
		if (Backend.start().lastCode(mobile) == null) {
			Backend.registerCompany(mobile, "secret1");
		}
		assertNull(Accounts.logIn(mobile, "secret1"));
		return EMChatManager.getInstance().getCurrentUser();
	}

	/** The logged-in user makes a group in NewGroupActivity with the members the picker hands back; its id.
	 * approval ticks the switch the form shows: 加入群需要群主同意 for a public group, else 开放群成员邀请. */
	static String newGroup(String name, boolean pub, boolean approval, String... members) throws Exception {
		ActivityController<NewGroupActivity> c = Robolectric.buildActivity(NewGroupActivity.class).setup();
		NewGroupActivity a = c.get();
		((EditText) a.findViewById(R.id.edit_group_name)).setText(name);
		((EditText) a.findViewById(R.id.edit_group_introduction)).setText("简介" + name);
		((CheckBox) a.findViewById(R.id.cb_public)).setChecked(pub);
		((CheckBox) a.findViewById(pub ? R.id.cb_approval_required : R.id.cb_member_inviter)).setChecked(approval); // the shown switch
		a.findViewById(R.id.btn_save).performClick();
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(SelectPhoneBookActivity.class.getName(), pick.getComponent().getClassName());
		assertEquals(4, pick.getIntExtra("mode", 0));
		List<PhoneBookInfo> picked = new ArrayList<PhoneBookInfo>();
		for (String m : members) {
			PhoneBookInfo p = new PhoneBookInfo();
			p.setUserid(m);
			picked.add(p);
		}
		EventBus.getDefault().post(picked, "updateselflag"); // as SelectPhoneBookActivity (mode 4) hands it back
		Backend.idleUntil(a::isFinishing);
		c.destroy();
		for (EMGroup g : EMGroupManager.getInstance().getAllGroups()) {
			if (g.getGroupName().equals(name)) {
				return g.getGroupId();
			}
		}
		throw new AssertionError("no group " + name);
	}
}
