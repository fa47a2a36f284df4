// Stand-in for the outside chat SDK's conversation; the chat service cannot be had here, so this
// keeps its state in memory.
package com.easemob.chat;

public class EMConversation {
    public enum EMConversationType {
        Chat
    }

    private final String userName;
    private int unreadMsgCount;

    EMConversation(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    public synchronized int getUnreadMsgCount() {
        return unreadMsgCount;
    }

    public synchronized void markAllMessagesAsRead() {
        unreadMsgCount = 0;
    }
}
