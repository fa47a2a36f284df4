/*
 * Checks that unfriending from a friend's detail card removes the contact on every side. Two
 * accounts are logged in and befriended through the Friends helper, and the card is built with the
 * friend's id as its extra. The test then walks the edit button, the popup menu and the confirm
 * dialog in that order, because each view exists only after the previous click. Once the card
 * finishes, the contact must be gone from the app's in-memory list and the local UserDao table.
 * Logged in as the friend, this phone must also be gone from the chat server's contact names.
 */
package com.dravetec.ydbg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.zalrador.Backend;
import com.zalrador.MyApplication;
import com.zalrador.R;
import com.zalrador.activity.friends.Friends;
import com.zalrador.config.CommKey;
import com.zalrador.message.db.UserDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FriendsDetailUnfriendTest {

	@Test
	public void unfriendingRemovesTheContactOnBothSides() throws Exception {
		String friend = Friends.logIn("13655100041");
		String me = Friends.logIn("13655100042");
		Friends.befriend(me, friend);
		// the card as a scanned friend code opens it
		final FriendsDetailActivity card = Robolectric.buildActivity(FriendsDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), FriendsDetailActivity.class)
						.putExtra(CommKey.key_userid, friend)).setup().get();
		card.findViewById(R.id.edit_btn).performClick();
		// The edit button opens a popup window rather than a dialog, so its content is read from
		// the application shadow's latest popup.
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals("解除好友", ((TextView) menu.findViewById(R.id.notify_tv)).getText().toString());
		menu.findViewById(R.id.re_del).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("您确定要解除好友关系?", ((TextView) confirm.findViewById(R.id.title)).getText().toString());
		confirm.findViewById(R.id.btn_ok).performClick();
		// The removal completes asynchronously; waiting until the card is finishing lets the three
		// checks below see its result.
		Backend.idleUntil(() -> card.isFinishing());

		assertFalse(MyApplication.getInstance().getContactList().containsKey(friend));
		assertFalse(new UserDao(card).getContactList().containsKey(friend));
		// Logging in as the friend makes the contact manager answer for the other account, so the
		// last check covers the friend's side of the removal.
		EMChatManager.getInstance().login(friend, "");
		assertFalse(EMContactManager.getInstance().getContactUserNames().contains(me));
	}
}
