/*
 * Replacement for the chat SDK (com.easemob): connection events; onConnected fires on each login.
 */
package com.easemob;

public interface EMConnectionListener {

    void onConnected();

    void onDisconnected(int errorCode);
}
