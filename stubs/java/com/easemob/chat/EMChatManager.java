// Stand-in for the outside chat SDK's chat manager; the chat service cannot be had here, so this
// keeps its state in memory.
package com.easemob.chat;

import java.util.HashMap;
import java.util.Map;

public final class EMChatManager {
    private static final EMChatManager INSTANCE = new EMChatManager();

    private String currentUser;
    private final Map<String, EMConversation> conversations = new HashMap<String, EMConversation>();

    private EMChatManager() {
    }

    public static EMChatManager getInstance() {
        return INSTANCE;
    }

    /** Remembers the user as the current one; the password is not checked. */
    public synchronized void login(String user, String password) {
        if (user != null && !user.equals(currentUser)) {
            conversations.clear();
        }
        currentUser = user;
    }

    /** Forgets the current user and their conversations. */
    public synchronized void logout() {
        currentUser = null;
        conversations.clear();
    }

    /** The logged-in user, or null. */
    public synchronized String getCurrentUser() {
        return currentUser;
    }

    /** The one conversation with the given user, made on first use. */
    public synchronized EMConversation getConversationByType(String username,
            EMConversation.EMConversationType type) {
        EMConversation conversation = conversations.get(username);
        if (conversation == null) {
            conversation = new EMConversation(username);
            conversations.put(username, conversation);
        }
        return conversation;
    }
}
