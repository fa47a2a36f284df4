/*
 * Shows a one-to-one chat backed by the chat SDK's conversation for userId. The list is rebuilt
 * from that conversation on every resume and every send, which also marks all messages read. A
 * static field points to the open instance so other code can reach it, and it is cleared only when
 * that same instance is destroyed.
 */
package com.zalrador.message.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.zalrador.R;
import com.zalrador.base.BaseActivity;
import com.zalrador.message.utils.GetUserInfo;
import com.zalrador.utils.StringUtil;

/**
 * 聊天: the conversation with userId in order, a text field and send. With forward_msg_id it sends
 * that message to this user; a long press on a message offers to forward it.
 */
public class ChatActivity extends BaseActivity {
	/** The open chat, if any. */
	public static ChatActivity activityInstance;

	private String toChatUsername;
	private EMConversation conversation;
	private ArrayAdapter<EMMessage> adapter;
	private EditText mEditTextContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		activityInstance = this;
		toChatUsername = getIntent().getStringExtra("userId");
		((TextView) findViewById(R.id.name)).setText(getIntent().getStringExtra("userNick"));
		mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);
		conversation = EMChatManager.getInstance().getConversationByType(toChatUsername,
				EMConversation.EMConversationType.Chat);
		// Rows use the row layout, with the message text in tv_chatcontent and the sender's remark
		// looked up through GetUserInfo as each row is drawn.
		adapter = new ArrayAdapter<EMMessage>(this, R.layout.row_chat_message, R.id.tv_chatcontent) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = super.getView(position, convertView, parent);
				EMMessage m = getItem(position);
				((TextView) row.findViewById(R.id.tv_userid)).setText(GetUserInfo.getRemark(ChatActivity.this, m.getFrom()));
				((TextView) row.findViewById(R.id.tv_chatcontent)).setText(m.getText());
				return row;
			}
		};
		ListView listView = (ListView) findViewById(R.id.list);
		listView.setAdapter(adapter);
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// The id is read before the dialog opens and captured, so the forward uses the
				// pressed message even if the list is rebuilt meanwhile.
				final String msgId = adapter.getItem(position).getMsgId();
				new android.app.AlertDialog.Builder(ChatActivity.this)
						.setItems(new String[] { "转发" }, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(ChatActivity.this, ForwardMessageActivity.class);
								intent.putExtra("forward_msg_id", msgId);
								startActivity(intent);
							}
						}).show();
				return true;
			}
		});
		// A message to forward is sent during onCreate, before onResume's first refresh; an
		// unknown id is ignored.
		String forward_msg_id = getIntent().getStringExtra("forward_msg_id");
		if (forward_msg_id != null) {
			EMMessage forward = EMChatManager.getInstance().getMessage(forward_msg_id);
			if (forward != null) {
				sendText(forward.getText());
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		refresh();
	}

	/** 发送 */
	public void onClickSend(View view) {
		sendText(mEditTextContent.getText().toString());
	}

	private void sendText(String content) {
		// Blank text is dropped, so an empty send neither reaches the SDK nor clears the field.
		if (StringUtil.isBlank(content)) {
			return;
		}
		EMChatManager.getInstance().sendMessage(EMMessage.createTxtSendMessage(content, toChatUsername));
		mEditTextContent.setText("");
		refresh();
	}

	private void refresh() {
		// Every refresh marks the whole conversation read and replaces the adapter's contents with
		// all of its messages, so its cost grows with the conversation's length.
		conversation.markAllMessagesAsRead();
		adapter.clear();
		adapter.addAll(conversation.getAllMessages());
	}

	public void back(View view) {
		finish();
	}

	@Override
	protected void onDestroy() {
		// Cleared only while it still points here, so a newer chat that set itself in onCreate is
		// not wiped by an older one's destroy.
		if (activityInstance == this) {
			activityInstance = null;
		}
		super.onDestroy();
	}
}
