/*
 * Tests one-to-one chat in ChatActivity between two company admins made by ChatUsers. A message is
 * sent, a blank one is dropped, and each side that reopens the chat sees the same history in
 * order. open, send and texts are also used by ForwardMessageActivityTest.
 */
package com.zalrador.message.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.easemob.chat.EMMessage;
import com.zalrador.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

	/** As the colleague card opens it. */
	static ChatActivity open(String userId) {
		return Robolectric.buildActivity(ChatActivity.class, new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
				.putExtra("userId", userId).putExtra("userNick", "同事")).setup().get();
	}

	static void send(ChatActivity chat, String text) {
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText(text);
		chat.findViewById(R.id.btn_send).performClick();
	}

	/**
	 * Renders each message as sender:text; so a whole conversation compares as one string; for
	 * example, one message from a gives a + ":明天开会;".
	 */
	static String texts(ChatActivity chat) {
		ListView list = (ListView) chat.findViewById(R.id.list);
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			EMMessage m = (EMMessage) list.getAdapter().getItem(i);
			out.append(m.getFrom()).append(':').append(m.getText()).append(';');
		}
		return out.toString();
	}

	@Test
	public void twoColleaguesExchangeMessagesInOrderAndBlankIsNotSent() throws Exception {
		// b is registered first; logging in as a last makes a the sender.
		String b = ChatUsers.logIn("13700110002");
		String a = ChatUsers.logIn("13700110001");
		ChatActivity chat = open(b);
		send(chat, "明天开会");
		// Whitespace only, so nothing may be added to the list.
		send(chat, "   ");
		assertEquals(a + ":明天开会;", texts(chat));

		// Switching to b's login and opening the chat with a shows the history from b's side.
		ChatUsers.logIn("13700110002");
		chat = open(a);
		assertEquals(a + ":明天开会;", texts(chat));
		send(chat, "收到");

		ChatUsers.logIn("13700110001");
		assertEquals(a + ":明天开会;" + b + ":收到;", texts(open(b)));
	}
}
