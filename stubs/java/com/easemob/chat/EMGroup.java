/*
 * Replacement for the chat SDK (com.easemob): a group. The service holds one record per group;
 * the app gets copies, which it may change on its own.
 */
package com.easemob.chat;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMGroup {

    private final String groupId;
    private final String groupName;
    private final String description;
    private final String owner;
    final List<String> members = new CopyOnWriteArrayList<>();
    private int affiliationsCount;

    EMGroup(String groupId, String groupName, String description, String owner) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.description = description;
        this.owner = owner;
    }

    EMGroup copy() {
        EMGroup copy = new EMGroup(groupId, groupName, description, owner);
        copy.members.addAll(members);
        copy.affiliationsCount = affiliationsCount;
        return copy;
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

    /** Username of the group's creator. */
    public String getOwner() {
        return owner;
    }

    /** Usernames of the members, the owner included. */
    public List<String> getMembers() {
        return members;
    }

    public int getAffiliationsCount() {
        return affiliationsCount;
    }

    public void setAffiliationsCount(int affiliationsCount) {
        this.affiliationsCount = affiliationsCount;
    }

    public void addMember(String username) {
        if (!members.contains(username)) {
            members.add(username);
        }
    }

    public void removeMember(String username) {
        members.remove(username);
    }
}
