// Stand-in for the outside chat SDK's message; the chat service cannot be had here, so a message is
// a text kept in memory by EMChatManager.
package com.easemob.chat;

import java.util.UUID;

public class EMMessage {
    private final String msgId;
    private final String to;
    private final String text;
    String from;
    long msgTime;
    boolean unread;

    private EMMessage(String msgId, String to, String text) {
        this.msgId = msgId;
        this.to = to;
        this.text = text;
    }

    /** A new text message to the given user, to be sent with EMChatManager.sendMessage. */
    public static EMMessage createTxtSendMessage(String text, String to) {
        return new EMMessage(UUID.randomUUID().toString(), to, text);
    }

    /** The receiver's copy: same id, text and time, unread. */
    EMMessage received() {
        EMMessage m = new EMMessage(msgId, to, text);
        m.from = from;
        m.msgTime = msgTime;
        m.unread = true;
        return m;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public String getText() {
        return text;
    }
}
