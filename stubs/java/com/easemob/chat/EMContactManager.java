/*
 * Replacement for the chat SDK (com.easemob): contacts and blacklist of the current account.
 * An invitation waits in the other account until it accepts or refuses it.
 */
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.List;

public class EMContactManager {

    private static final EMContactManager instance = new EMContactManager();

    volatile EMContactListener listener;

    public static EMContactManager getInstance() {
        return instance;
    }

    public void setContactListener(EMContactListener listener) {
        this.listener = listener;
    }

    public List<String> getBlackListUsernamesFromServer() throws EaseMobException {
        return new ArrayList<>(ChatService.me().blacklist);
    }

    /** Sends a friend request; the other account hears onContactInvited when it is current. */
    public void addContact(String username, String reason) throws EaseMobException {
        ChatService.Account me = ChatService.me();
        ChatService.Account other = ChatService.known(username);
        if (other == me) {
            throw new EaseMobException("cannot add yourself");
        }
        other.invitations.put(me.name, reason == null ? "" : reason);
        ChatService.raise(other, ChatService.Event.INVITED, me.name, null, reason);
    }

    /** The user stays a contact; the service then delivers nothing from it to this account. */
    public void addUserToBlackList(String username, boolean both) throws EaseMobException {
        ChatService.me().blacklist.addIfAbsent(ChatService.known(username).name);
    }

    public void deleteUserFromBlackList(String username) throws EaseMobException {
        ChatService.me().blacklist.remove(username);
    }

    /** Ends the friendship on both sides; the other account hears onContactDeleted. */
    public void deleteContact(String username) throws EaseMobException {
        ChatService.Account me = ChatService.me();
        ChatService.Account other = ChatService.known(username);
        me.contacts.remove(username);
        other.contacts.remove(me.name);
        ChatService.raise(other, ChatService.Event.DELETED, me.name, null, null);
    }
}
