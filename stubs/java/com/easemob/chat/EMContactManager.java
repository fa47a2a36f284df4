// Stand-in for the outside chat SDK's contact manager; the chat service cannot be had here, so this
// keeps every user's contacts, friend requests and black list in memory, for whoever of the
// process's users is logged in (EMChatManager's current user).
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class EMContactManager {
    private static final EMContactManager INSTANCE = new EMContactManager();

    /** user -> their contacts */
    private final Map<String, List<String>> contacts = new HashMap<String, List<String>>();
    /** user -> (requester -> reason) of the requests sent to them and not yet answered */
    private final Map<String, Map<String, String>> requests = new HashMap<String, Map<String, String>>();
    /** user -> their black list */
    private final Map<String, List<String>> blackLists = new HashMap<String, List<String>>();

    private EMContactManager() {
    }

    public static EMContactManager getInstance() {
        return INSTANCE;
    }

    private static String me() throws EaseMobException {
        String user = EMChatManager.getInstance().getCurrentUser();
        if (user == null) {
            throw new EaseMobException("not logged in");
        }
        return user;
    }

    private static <V> V of(Map<String, V> map, String user, V empty) {
        V v = map.get(user);
        if (v == null) {
            v = empty;
            map.put(user, v);
        }
        return v;
    }

    /** Sends the current user's friend request with its reason to the user. */
    public synchronized void addContact(String toUser, String reason) throws EaseMobException {
        String me = me();
        if (toUser == null || toUser.length() == 0 || toUser.equals(me)) {
            throw new EaseMobException("cannot add " + toUser);
        }
        of(requests, toUser, new LinkedHashMap<String, String>()).put(me, reason);
    }

    /** The current user accepts the request of the user: each becomes the other's contact. */
    public synchronized void acceptInvitation(String username) throws EaseMobException {
        String me = me();
        if (of(requests, me, new LinkedHashMap<String, String>()).remove(username) == null) {
            throw new EaseMobException("no request from " + username);
        }
        link(me, username);
        link(username, me);
    }

    private void link(String user, String contact) {
        List<String> list = of(contacts, user, new ArrayList<String>());
        if (!list.contains(contact)) {
            list.add(contact);
        }
    }

    /** Ends the friendship of the current user and the user on both sides. */
    public synchronized void deleteContact(String username) throws EaseMobException {
        String me = me();
        of(contacts, me, new ArrayList<String>()).remove(username);
        of(contacts, username, new ArrayList<String>()).remove(me);
    }

    /** The current user's contacts. */
    public synchronized List<String> getContactUserNames() throws EaseMobException {
        return new ArrayList<String>(of(contacts, me(), new ArrayList<String>()));
    }

    /** Puts the user on the current user's black list (bothSide is not kept). */
    public synchronized void addUserToBlackList(String username, boolean bothSide) throws EaseMobException {
        List<String> list = of(blackLists, me(), new ArrayList<String>());
        if (!list.contains(username)) {
            list.add(username);
        }
    }

    /** The current user's black list (empty when nobody is logged in). */
    public synchronized List<String> getBlackListUsernames() {
        String me = EMChatManager.getInstance().getCurrentUser();
        return me == null ? new ArrayList<String>() : new ArrayList<String>(of(blackLists, me, new ArrayList<String>()));
    }
}
