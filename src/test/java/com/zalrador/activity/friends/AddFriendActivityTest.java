/*
 * Tests the friend-request screen opened with a userid extra. The first test sends the prefilled
 * greeting and switches logins so the asked user accepts. The sender's contact list then gains
 * that user. refusal drives the rejected cases: the click starts an alert activity instead of
 * finishing, and the test builds that alert from the started intent, confirms it and returns its
 * message.
 */
package com.zalrador.activity.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.zalrador.Backend;
import com.zalrador.MyApplication;
import com.zalrador.R;
import com.zalrador.message.activity.AlertDialog;
import com.zalrador.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddFriendActivityTest {

	private static AddFriendActivity open(String userid) {
		return Robolectric.buildActivity(AddFriendActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AddFriendActivity.class).putExtra("userid", userid)).setup().get();
	}

	@Test
	public void sendsTheGreetingAndTheAskedUserCanAccept() throws Exception {
		String other = Friends.logIn("13655100011");
		// The later login is the active one when the screen opens, so me is the sender.
		String me = Friends.logIn("13655100012");
		final AddFriendActivity add = open(other);
		EditText greeting = (EditText) add.findViewById(R.id.remark_et);
		assertEquals("我是" + SharedPreferencesUtil.getMyUserName(add), greeting.getText().toString());
		// The cursor is placed after the prefilled greeting, so typing continues it.
		assertEquals(greeting.length(), greeting.getSelectionStart());
		add.findViewById(R.id.send_btn).performClick();
		Backend.idleUntil(() -> add.isFinishing());
		assertEquals("发送请求成功,等待对方验证", ShadowToast.getTextOfLatestToast());
		// Sending only asks: other is not a contact until the request is accepted.
		assertFalse(MyApplication.getInstance().getContactList().containsKey(other));

		// Acceptance is done as other; logging back in as me is what lets the app's contact list
		// show it.
		EMChatManager.getInstance().login(other, "");
		EMContactManager.getInstance().acceptInvitation(me);
		EMChatManager.getInstance().login(me, "");
		assertTrue(MyApplication.getInstance().getContactList().containsKey(other));
	}

	/** The alert the request is refused with; its OK answers RESULT_OK. */
	private static String refusal(String userid) {
		AddFriendActivity add = open(userid);
		add.findViewById(R.id.send_btn).performClick();
		Intent alert = shadowOf(add).getNextStartedActivity();
		assertFalse(add.isFinishing());
		AlertDialog dialog = Robolectric.buildActivity(AlertDialog.class, alert).setup().get();
		dialog.findViewById(R.id.btn_ok).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
		return ((TextView) dialog.findViewById(R.id.alert_message)).getText().toString();
	}

	@Test
	public void refusesOneselfAContactAndABlackListedContact() throws Exception {
		String friend = Friends.logIn("13655100013");
		String blocked = Friends.logIn("13655100014");
		String me = Friends.logIn("13655100015");
		Friends.befriend(me, friend);
		Friends.befriend(me, blocked);
		EMContactManager.getInstance().addUserToBlackList(blocked, false);

		// Each case gives its own message; blocked was befriended before being blacklisted, so it
		// is still a contact.
		assertEquals("账号不能为空", refusal(""));
		assertEquals("不能添加自己", refusal(me));
		assertEquals("该好友已存在列表", refusal(friend));
		assertEquals("此用户已是你好友(被拉黑状态)，从黑名单列表中移出即可", refusal(blocked));
	}
}
