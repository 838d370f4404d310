/*
 * Replacement for the chat SDK (com.easemob): the chat service that stands for the cloud, held in
 * the app process. It starts empty; logging in makes an account known, and what the app does
 * fills it. Listener calls meant for an account wait until that account is the current one and
 * the app has called EMChat.setAppInited; a new message reaches the app's event listeners on
 * the main thread. EMChat.init starts it afresh.
 */
package com.easemob.chat;

import android.os.Handler;
import android.os.Looper;

import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.exceptions.EaseMobException;

import java.util.Collections;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

final class ChatService {

    /** A chat account with what the service keeps for it. */
    static final class Account {
        final String name;
        final Map<String, EMConversation> conversations = new ConcurrentHashMap<>();
        final CopyOnWriteArrayList<String> contacts = new CopyOnWriteArrayList<>();
        /** Pending invitations: inviter to reason. */
        final Map<String, String> invitations = new ConcurrentHashMap<>();
        final CopyOnWriteArrayList<String> blacklist = new CopyOnWriteArrayList<>();
        /** The groups as the app last stored them for this account. */
        final Map<String, EMGroup> localGroups = new ConcurrentHashMap<>();
        final Queue<Event> events = new ConcurrentLinkedQueue<>();

        Account(String name) {
            this.name = name;
        }

        EMConversation conversation(String id, boolean group) {
            return conversations.computeIfAbsent(id, key -> new EMConversation(key, group));
        }
    }

    /** A listener call kept for an account. */
    static final class Event {
        static final int INVITED = 0, AGREED = 1, REFUSED = 2, ADDED = 3, DELETED = 4,
                GROUP_INVITED = 5, REMOVED = 6, DESTROYED = 7, MESSAGE = 8;

        final int kind;
        final String who;
        final String groupId;
        final String text;
        /** The received message, for MESSAGE. */
        final EMMessage message;

        Event(int kind, String who, String groupId, String text, EMMessage message) {
            this.kind = kind;
            this.who = who;
            this.groupId = groupId;
            this.text = text;
            this.message = message;
        }

        void fire() {
            if (kind == MESSAGE) {
                final EMNotifierEvent event = new EMNotifierEvent(EMNotifierEvent.Event.EventNewMessage, message);
                for (final EMEventListener listener : EMChatManager.getInstance().eventListeners) {
                    new Handler(Looper.getMainLooper()).post(() -> listener.onEvent(event));
                }
                return;
            }
            EMContactListener contacts = EMContactManager.getInstance().listener;
            if (kind <= DELETED) {
                if (contacts == null) {
                    return;
                }
                switch (kind) {
                    case INVITED:
                        contacts.onContactInvited(who, text);
                        break;
                    case AGREED:
                        contacts.onContactAgreed(who);
                        break;
                    case REFUSED:
                        contacts.onContactRefused(who);
                        break;
                    case ADDED:
                        contacts.onContactAdded(Collections.singletonList(who));
                        break;
                    default:
                        contacts.onContactDeleted(Collections.singletonList(who));
                }
                return;
            }
            // text is the group name here.
            for (GroupChangeListener listener : EMGroupManager.getInstance().listeners) {
                if (kind == GROUP_INVITED) {
                    listener.onInvitationReceived(groupId, text, who, null);
                } else if (kind == REMOVED) {
                    listener.onUserRemoved(groupId, text);
                } else {
                    listener.onGroupDestroy(groupId, text);
                }
            }
        }
    }

    static final Map<String, Account> accounts = new ConcurrentHashMap<>();
    static final Map<String, EMGroup> groups = new ConcurrentHashMap<>();
    static volatile Account current;
    static volatile boolean appInited;
    /** Stands for the account while nobody is logged in. */
    private static final Account nobody = new Account(null);

    private ChatService() {
    }

    /** Back to the state of a newly started app process: no accounts, groups or listeners. */
    static void reset() {
        accounts.clear();
        groups.clear();
        current = null;
        appInited = false;
        EMContactManager.getInstance().listener = null;
        EMChatManager.getInstance().connectionListeners.clear();
        EMChatManager.getInstance().eventListeners.clear();
        EMGroupManager.getInstance().listeners.clear();
    }

    /** The current account, or a detached empty one when nobody is logged in. */
    static Account local() {
        Account account = current;
        return account == null ? nobody : account;
    }

    /** The current account, for the calls that need the service. */
    static Account me() throws EaseMobException {
        Account account = current;
        if (account == null) {
            throw new EaseMobException("not logged in");
        }
        return account;
    }

    static Account known(String username) throws EaseMobException {
        Account account = username == null ? null : accounts.get(username);
        if (account == null) {
            throw new EaseMobException("user " + username + " does not exist");
        }
        return account;
    }

    static EMGroup group(String groupId) throws EaseMobException {
        EMGroup group = groupId == null ? null : groups.get(groupId);
        if (group == null) {
            throw new EaseMobException("group " + groupId + " does not exist");
        }
        return group;
    }

    static void raise(Account to, int kind, String who, String groupId, String text) {
        to.events.add(new Event(kind, who, groupId, text, null));
        flush();
    }

    /** The message lands unread in the account's conversation, and the account hears of it. */
    private static void receive(Account to, String conversationId, boolean group, EMMessage message) {
        EMMessage received = message.received();
        to.conversation(conversationId, group).receive(received);
        to.events.add(new Event(Event.MESSAGE, null, null, null, received));
        flush();
    }

    /** Hands the current account's waiting events to the app's listeners. */
    static void flush() {
        Account account = current;
        if (account == null || !appInited) {
            return;
        }
        Event event;
        while ((event = account.events.poll()) != null) {
            event.fire();
        }
    }

    /**
     * Puts a copy of a sent message into the recipient's conversation, or into every other
     * member's for a group, unread there; nothing reaches an account that has blacklisted the
     * sender. False when the recipient is unknown.
     */
    static boolean deliver(EMMessage message) {
        Account sender = current;
        if (sender == null || message.to == null) {
            return false;
        }
        if (message.chatType == EMMessage.ChatType.GroupChat) {
            EMGroup group = groups.get(message.to);
            if (group == null) {
                return false;
            }
            for (String member : group.members) {
                Account account = accounts.get(member);
                if (account != null && account != sender && !account.blacklist.contains(sender.name)) {
                    receive(account, group.getGroupId(), true, message);
                }
            }
            return true;
        }
        Account recipient = accounts.get(message.to);
        if (recipient == null) {
            return false;
        }
        if (recipient != sender && !recipient.blacklist.contains(sender.name)) {
            receive(recipient, sender.name, false, message);
        }
        return true;
    }
}
