// Stand-in for the outside chat SDK's configuration; the chat service cannot be had here.
package com.easemob.chat;

public final class EMChatConfig {
    private static final EMChatConfig INSTANCE = new EMChatConfig();

    private EMChatConfig() {
    }

    public static EMChatConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Base address for relative file names; there is no chat file server here, so it is empty and
     * file addresses are used as given.
     */
    public String getStorageUrl() {
        return "";
    }
}
