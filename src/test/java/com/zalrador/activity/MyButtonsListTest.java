/*
 * Checks that opening MyButtonsList for a user clears the unread count of the chat with them. User
 * a sends one message to b through ChatActivity. Logged in as b, the test sees one unread message
 * from a, then builds MyButtonsList with a as userId and expects zero.
 */
package com.zalrador.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.zalrador.R;
import com.zalrador.message.activity.ChatActivity;
import com.zalrador.message.activity.ChatUsers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyButtonsListTest {

	@Test
	public void openingItForAUserMarksTheChatWithThemRead() throws Exception {
		String b = ChatUsers.logIn("13700160002");
		String a = ChatUsers.logIn("13700160001");
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				ChatActivity.class).putExtra("userId", b)).setup().get();
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText("在吗");
		chat.findViewById(R.id.btn_send).performClick();
		// Switching back to b makes the conversation lookup below read b's side, where a's message
		// is still unread.
		ChatUsers.logIn("13700160002");
		EMConversation withA = EMChatManager.getInstance().getConversationByType(a, EMConversation.EMConversationType.Chat);
		assertEquals(1, withA.getUnreadMsgCount());
		Robolectric.buildActivity(MyButtonsList.class, new Intent(RuntimeEnvironment.getApplication(), MyButtonsList.class)
				.putExtra("userId", a)).setup();
		assertEquals(0, withA.getUnreadMsgCount());
	}
}
