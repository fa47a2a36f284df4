// Stand-in for the outside chat SDK's chat manager; the chat service cannot be had here, so this
// keeps every user's conversations in memory: a message sent to a user is in that user's
// conversation with the sender, for whoever of the process's users logs in.
package com.easemob.chat;

import java.util.HashMap;
import java.util.Map;

public final class EMChatManager {
    private static final EMChatManager INSTANCE = new EMChatManager();

    private String currentUser;
    /** user -> (other user -> conversation) */
    private final Map<String, Map<String, EMConversation>> stores = new HashMap<String, Map<String, EMConversation>>();

    private EMChatManager() {
    }

    public static EMChatManager getInstance() {
        return INSTANCE;
    }

    /** Remembers the user as the current one; the password is not checked. */
    public synchronized void login(String user, String password) {
        currentUser = user;
    }

    /** Forgets the current user; their conversations stay theirs. */
    public synchronized void logout() {
        currentUser = null;
    }

    /** The logged-in user, or null. */
    public synchronized String getCurrentUser() {
        return currentUser;
    }

    /** The current user's one conversation with the given user, made on first use. */
    public synchronized EMConversation getConversationByType(String username,
            EMConversation.EMConversationType type) {
        return conversation(currentUser, username);
    }

    private EMConversation conversation(String owner, String other) {
        Map<String, EMConversation> store = stores.get(owner);
        if (store == null) {
            store = new HashMap<String, EMConversation>();
            stores.put(owner, store);
        }
        EMConversation conversation = store.get(other);
        if (conversation == null) {
            conversation = new EMConversation(other);
            store.put(other, conversation);
        }
        return conversation;
    }

    /** Sends from the current user: the message goes into both users' conversations, unread for the receiver. */
    public synchronized void sendMessage(EMMessage message) {
        if (currentUser == null) {
            throw new IllegalStateException("not logged in");
        }
        message.from = currentUser;
        message.msgTime = System.currentTimeMillis();
        conversation(currentUser, message.getTo()).addMessage(message);
        if (!message.getTo().equals(currentUser)) {
            conversation(message.getTo(), currentUser).addMessage(message.received());
        }
    }

    /** A message of the current user's conversations by its id, or null. */
    public synchronized EMMessage getMessage(String msgId) {
        Map<String, EMConversation> store = stores.get(currentUser);
        if (store != null && msgId != null) {
            for (EMConversation c : store.values()) {
                EMMessage m = c.getMessage(msgId);
                if (m != null) {
                    return m;
                }
            }
        }
        return null;
    }
}
