package com.zalrador;

import com.easemob.chat.EMChatManager;

/** The app's side of the chat service. */
public class DemoHXSDKHelper {
	private static final DemoHXSDKHelper instance = new DemoHXSDKHelper();

	public static DemoHXSDKHelper getInstance() {
		return instance;
	}

	/** Whether a user is logged in to chat. */
	public boolean isLogined() {
		return EMChatManager.getInstance().getCurrentUser() != null;
	}
}
