/*
 * Tests ForwardMessageActivity in its two uses: forwarding a chat message, and sending a work
 * order. Three accounts are set up. a and b are admins of separate companies, and c is a's
 * employee, made a's contact. A message from a to b is long-pressed and forwarded. pickAndConfirm
 * checks that c is the one contact offered, taps it and returns RESULT_OK from the confirmation
 * activity, after which a chat with c opens holding the forwarded text. The second pass opens the
 * forwarder with bill extras and ends with a success toast.
 */
package com.zalrador.message.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.dravetec.activity.addr.PhoneBooks;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.zalrador.Backend;
import com.zalrador.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForwardMessageActivityTest {

	/** Picks the one contact, shown by name, and confirms in the AlertDialog activity. */
	private static void pickAndConfirm(ForwardMessageActivity fwd, String contact) {
		ListView list = (ListView) fwd.findViewById(R.id.list);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(contact, ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
		// The item is clicked by position alone, with no row view.
		list.performItemClick(null, 0, 0);
		Intent confirm = shadowOf(fwd).getNextStartedActivity();
		assertEquals(AlertDialog.class.getName(), confirm.getComponent().getClassName());
		assertEquals("确认转发给 " + contact + "?", confirm.getStringExtra("msg"));
		// The confirmation activity is never run; its OK result goes straight back to the
		// forwarder.
		shadowOf(fwd).receiveResult(confirm, Activity.RESULT_OK, new Intent());
	}

	@Test
	public void aMessageLongPressedInAChatIsForwardedToAContactAndABillIsSent() throws Exception {
		PhoneBooks.logInAdmin("13700120002", 0);
		String b = EMChatManager.getInstance().getCurrentUser();
		PhoneBooks.logInAdmin("13700120001", 0);
		String a = EMChatManager.getInstance().getCurrentUser();
		String c = PhoneBooks.addEmployee("赵敏", "13700120003", "销售部"); // a's colleague, in a's phone book
		// a and c are friends: c accepted a's request
		EMContactManager.getInstance().addContact(c, "你好");
		EMChatManager.getInstance().login(c, "");
		EMContactManager.getInstance().acceptInvitation(a);
		// Logging in as c to accept and then back as a leaves a as the current chat user for the
		// rest of the test.
		EMChatManager.getInstance().login(a, "");

		ChatActivity chat = ChatActivityTest.open(b);
		ChatActivityTest.send(chat, "客户地址：人民路1号");
		ListView list = (ListView) chat.findViewById(R.id.list);
		// The long-press listener is called directly on position 0, the only message, which brings
		// up the message menu.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 转发
		Intent open = shadowOf(chat).getNextStartedActivity();
		ForwardMessageActivity fwd = Robolectric.buildActivity(ForwardMessageActivity.class, open).setup().get();
		pickAndConfirm(fwd, "赵敏");
		// Forwarding closes both the source chat and the forwarder, and the next started intent
		// opens the chat with c.
		assertTrue(chat.isFinishing());
		assertTrue(fwd.isFinishing());
		ChatActivity withC = Robolectric.buildActivity(ChatActivity.class, shadowOf(fwd).getNextStartedActivity()).setup().get();
		// The forwarded message keeps a as its sender.
		assertEquals(a + ":客户地址：人民路1号;", ChatActivityTest.texts(withC));
		assertEquals("赵敏", ((TextView) withC.findViewById(R.id.name)).getText().toString());
		ListView rows = (ListView) withC.findViewById(R.id.list);
		// The row's user label shows a display name, not the chat id.
		assertEquals("管理员", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_userid)).getText().toString());

		// a work order: sent to the server, not chatted
		fwd = Robolectric.buildActivity(ForwardMessageActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				ForwardMessageActivity.class).putExtra("bill_type", "1").putExtra("billno", "GD0001")).setup().get();
		// Resetting toasts first makes the wait below see only this forward's toast.
		ShadowToast.reset();
		pickAndConfirm(fwd, "赵敏");
		Backend.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("转发成功", ShadowToast.getTextOfLatestToast());
	}
}
