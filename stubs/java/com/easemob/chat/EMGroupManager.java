// Stand-in for the outside chat SDK's group manager; the chat service cannot be had here, so the
// groups live in memory. The backend stand-in's POST /group/ makes them (it runs in the same process);
// the rest acts for the user logged in to EMChatManager.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class EMGroupManager {
    private static final EMGroupManager INSTANCE = new EMGroupManager();

    private final Map<String, EMGroup> groups = new LinkedHashMap<String, EMGroup>();
    private long lastId = System.currentTimeMillis();

    private EMGroupManager() {
    }

    public static EMGroupManager getInstance() {
        return INSTANCE;
    }

    /** A new group of owner and members; a private group is always members-only. */
    public synchronized EMGroup createGroup(String owner, String groupName, String desc, String[] members,
            boolean isPublic, boolean needApproval) {
        EMGroup g = new EMGroup(String.valueOf(++lastId), groupName, desc, owner, isPublic,
                !isPublic || needApproval);
        g.members.add(owner);
        for (String m : members) {
            if (!g.members.contains(m)) {
                g.members.add(m);
            }
        }
        groups.put(g.groupId, g);
        return g.copy();
    }

    public synchronized EMGroup getGroupFromServer(String groupId) throws EaseMobException {
        return stored(groupId).copy();
    }

    /** The current user's groups. */
    public synchronized List<EMGroup> getAllGroups() {
        List<EMGroup> mine = new ArrayList<EMGroup>();
        String me = EMChatManager.getInstance().getCurrentUser();
        for (EMGroup g : groups.values()) {
            if (g.members.contains(me)) {
                mine.add(g.copy());
            }
        }
        return mine;
    }

    /** The current user joins a public group that does not ask for consent. */
    public synchronized void joinGroup(String groupId) throws EaseMobException {
        EMGroup g = stored(groupId);
        if (!g.isPublic || g.membersOnly) {
            throw new EaseMobException("group " + groupId + " needs the owner's consent");
        }
        String me = me();
        if (!g.members.contains(me)) {
            g.members.add(me);
        }
    }

    /** The current user asks the owner of a public group to let them in. */
    public synchronized void applyJoinToGroup(String groupId, String reason) throws EaseMobException {
        EMGroup g = stored(groupId);
        if (!g.isPublic) {
            throw new EaseMobException("group " + groupId + " is not public");
        }
        g.applications.put(me(), reason);
    }

    private EMGroup stored(String groupId) throws EaseMobException {
        EMGroup g = groups.get(groupId);
        if (g == null) {
            throw new EaseMobException("no group " + groupId);
        }
        return g;
    }

    private static String me() throws EaseMobException {
        String me = EMChatManager.getInstance().getCurrentUser();
        if (me == null) {
            throw new EaseMobException("not logged in");
        }
        return me;
    }
}
