/*
 * Replacement for the chat SDK (com.easemob): contact events of the current account.
 */
package com.easemob.chat;

import java.util.List;

public interface EMContactListener {

    void onContactAgreed(String username);

    void onContactRefused(String username);

    void onContactInvited(String username, String reason);

    void onContactDeleted(List<String> usernames);

    void onContactAdded(List<String> usernames);
}
