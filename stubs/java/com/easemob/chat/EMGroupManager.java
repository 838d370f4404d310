/*
 * Replacement for the chat SDK (com.easemob): groups. The service keeps the group records; each
 * account keeps the copies the app stored locally. Changes are heard by the members concerned
 * through the GroupChangeListeners the app registered.
 */
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMGroupManager {

    private static final EMGroupManager instance = new EMGroupManager();

    final List<GroupChangeListener> listeners = new CopyOnWriteArrayList<>();
    private long lastGroupId = System.currentTimeMillis();

    public static EMGroupManager getInstance() {
        return instance;
    }

    public void addGroupChangeListener(GroupChangeListener listener) {
        listeners.add(listener);
    }

    public void removeGroupChangeListener(GroupChangeListener listener) {
        listeners.remove(listener);
    }

    /** Groups live in the service, so there is nothing to load. */
    public void loadAllGroups() {
    }

    /** Replaces the local groups with copies of the groups the current account belongs to. */
    public synchronized void getGroupsFromServer() throws EaseMobException {
        ChatService.Account me = ChatService.me();
        me.localGroups.clear();
        for (EMGroup group : ChatService.groups.values()) {
            if (group.members.contains(me.name)) {
                me.localGroups.put(group.getGroupId(), group.copy());
            }
        }
    }

    public List<EMGroup> getAllGroups() {
        return new ArrayList<>(ChatService.local().localGroups.values());
    }

    /** The local copy, null when the group is not stored locally. */
    public EMGroup getGroup(String groupId) {
        return groupId == null ? null : ChatService.local().localGroups.get(groupId);
    }

    public synchronized EMGroup getGroupFromServer(String groupId) throws EaseMobException {
        return ChatService.group(groupId).copy();
    }

    public void createOrUpdateLocalGroup(EMGroup group) throws EaseMobException {
        ChatService.me().localGroups.put(group.getGroupId(), group);
    }

    /** A new group owned by the current account with the given members, stored locally too. */
    public synchronized void createPrivateGroup(String name, String desc, String[] members, boolean allowInvites,
                                                int maxUsers) throws EaseMobException {
        ChatService.Account me = ChatService.me();
        for (String member : members) {
            ChatService.known(member);
        }
        EMGroup group = new EMGroup(String.valueOf(++lastGroupId), name, desc, me.name);
        group.members.add(me.name);
        ChatService.groups.put(group.getGroupId(), group);
        addMembers(group, members, me.name, null);
        me.localGroups.put(group.getGroupId(), group.copy());
    }

    public synchronized void inviteUser(String groupId, String[] usernames, String reason) throws EaseMobException {
        ChatService.Account me = ChatService.me();
        EMGroup group = ChatService.group(groupId);
        for (String username : usernames) {
            ChatService.known(username);
        }
        addMembers(group, usernames, me.name, reason);
    }

    private void addMembers(EMGroup group, String[] usernames, String inviter, String reason) {
        for (String username : usernames) {
            if (!group.members.contains(username)) {
                group.members.add(username);
                ChatService.raise(ChatService.accounts.get(username), ChatService.Event.GROUP_INVITED, inviter,
                        group.getGroupId(), group.getGroupName());
            }
        }
        group.setAffiliationsCount(group.members.size());
    }

    /** The owner removes a member, who hears onUserRemoved. */
    public synchronized void removeUserFromGroup(String groupId, String username) throws EaseMobException {
        EMGroup group = owned(groupId);
        if (!group.members.remove(username)) {
            throw new EaseMobException(username + " is not a member");
        }
        group.setAffiliationsCount(group.members.size());
        ChatService.raise(ChatService.known(username), ChatService.Event.REMOVED, null, groupId, group.getGroupName());
    }

    /** The owner dissolves the group; the other members hear onGroupDestroy. */
    public synchronized void exitAndDeleteGroup(String groupId) throws EaseMobException {
        EMGroup group = owned(groupId);
        ChatService.groups.remove(groupId);
        ChatService.me().localGroups.remove(groupId);
        for (String member : group.members) {
            ChatService.Account account = ChatService.accounts.get(member);
            if (account != null && account != ChatService.current) {
                ChatService.raise(account, ChatService.Event.DESTROYED, null, groupId, group.getGroupName());
            }
        }
    }

    /** A member other than the owner leaves the group. */
    public synchronized void exitFromGroup(String groupId) throws EaseMobException {
        ChatService.Account me = ChatService.me();
        EMGroup group = ChatService.group(groupId);
        if (me.name.equals(group.getOwner())) {
            throw new EaseMobException("the owner cannot leave the group");
        }
        if (!group.members.remove(me.name)) {
            throw new EaseMobException("not a member");
        }
        group.setAffiliationsCount(group.members.size());
        me.localGroups.remove(groupId);
    }

    private EMGroup owned(String groupId) throws EaseMobException {
        EMGroup group = ChatService.group(groupId);
        if (!ChatService.me().name.equals(group.getOwner())) {
            throw new EaseMobException("only the owner may do this");
        }
        return group;
    }
}
