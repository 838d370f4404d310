/*
 * Replacement for the chat SDK (com.easemob): the app's listener for chat events, registered with
 * EMChatManager.registerEventListener and called on the main thread.
 */
package com.easemob;

public interface EMEventListener {
    void onEvent(EMNotifierEvent event);
}
