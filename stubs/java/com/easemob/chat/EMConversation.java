/*
 * Replacement for the chat SDK (com.easemob): one account's conversation with a user or a group,
 * oldest message first, with its unread count.
 */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {

    private final String username;
    private final boolean group;
    private final List<EMMessage> messages = new ArrayList<>();
    private int unread;
    private String extField;
    /** Left out of the conversation list (deleted with its history kept) until a new message. */
    boolean hidden;

    EMConversation(String username, boolean group) {
        this.username = username;
        this.group = group;
    }

    /** The peer's username, or the group id. */
    public String getUserName() {
        return username;
    }

    public boolean isGroup() {
        return group;
    }

    public synchronized int getMsgCount() {
        return messages.size();
    }

    public synchronized int getAllMsgCount() {
        return messages.size();
    }

    public synchronized EMMessage getMessage(int position) {
        return messages.get(position);
    }

    public synchronized EMMessage getLastMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    public synchronized void addMessage(EMMessage message) {
        messages.add(message);
        hidden = false;
    }

    synchronized void receive(EMMessage message) {
        addMessage(message);
        unread++;
    }

    public synchronized void removeMessage(String msgId) {
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).getMsgId().equals(msgId)) {
                messages.remove(i);
                return;
            }
        }
    }

    synchronized void clear(boolean deleteMessages) {
        if (deleteMessages) {
            messages.clear();
        }
        hidden = true;
        unread = 0;
    }

    synchronized boolean listed() {
        return !hidden && !messages.isEmpty();
    }

    synchronized int getUnreadMsgCount() {
        return unread;
    }

    public synchronized void resetUnreadMsgCount() {
        unread = 0;
    }

    public void setExtField(String extField) {
        this.extField = extField;
    }

    public String getExtField() {
        return extField;
    }
}
