// Stand-in for the outside chat SDK's group; the chat service cannot be had here. EMGroupManager
// keeps the groups and hands out copies of them.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMGroup {
    final String groupId;
    final String groupName;
    final String description;
    final String owner;
    final boolean isPublic;
    final boolean membersOnly;
    final List<String> members = new ArrayList<String>();
    /** applicant -> reason, for the owner to decide on */
    final Map<String, String> applications = new LinkedHashMap<String, String>();

    EMGroup(String groupId, String groupName, String description, String owner, boolean isPublic,
            boolean membersOnly) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.description = description;
        this.owner = owner;
        this.isPublic = isPublic;
        this.membersOnly = membersOnly;
    }

    /** A copy as it is now. */
    EMGroup copy() {
        EMGroup g = new EMGroup(groupId, groupName, description, owner, isPublic, membersOnly);
        g.members.addAll(members);
        return g;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getDescription() {
        return description;
    }

    public String getOwner() {
        return owner;
    }

    /** The owner and the other members. */
    public List<String> getMembers() {
        return new ArrayList<String>(members);
    }

    public boolean isPublic() {
        return isPublic;
    }

    /** Whether joining needs the owner's consent (private groups, and public ones that ask for it). */
    public boolean isMembersOnly() {
        return membersOnly;
    }
}
