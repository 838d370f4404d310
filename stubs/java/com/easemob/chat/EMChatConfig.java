/*
 * Replacement for the chat SDK (com.easemob): the environment constant passed to EMChat.setEnv.
 */
package com.easemob.chat;

public class EMChatConfig {

    public enum EMEnvMode {
        EMProductMode
    }
}
