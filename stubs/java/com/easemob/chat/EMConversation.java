// Stand-in for the outside chat SDK's conversation; the chat service cannot be had here, so this
// keeps one user's messages with another in memory, in the order they were sent.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
    public enum EMConversationType {
        Chat
    }

    private final String userName;
    private final List<EMMessage> messages = new ArrayList<EMMessage>();

    EMConversation(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    synchronized void addMessage(EMMessage m) {
        messages.add(m);
    }

    synchronized EMMessage getMessage(String msgId) {
        for (EMMessage m : messages) {
            if (m.getMsgId().equals(msgId)) {
                return m;
            }
        }
        return null;
    }

    /** The messages, oldest first. */
    public synchronized List<EMMessage> getAllMessages() {
        return new ArrayList<EMMessage>(messages);
    }

    public synchronized int getUnreadMsgCount() {
        int n = 0;
        for (EMMessage m : messages) {
            if (m.unread) {
                n++;
            }
        }
        return n;
    }

    public synchronized void markAllMessagesAsRead() {
        for (EMMessage m : messages) {
            m.unread = false;
        }
    }
}
