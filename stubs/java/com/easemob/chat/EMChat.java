/*
 * Replacement for the chat SDK (com.easemob): set-up of the chat client. init starts the chat
 * service of this app process empty; the settings are only kept; setAppInited lets the listener
 * calls waiting for the current account through.
 */
package com.easemob.chat;

import android.content.Context;

public class EMChat {

    private static final EMChat instance = new EMChat();

    private Context context;
    private EMChatConfig.EMEnvMode envMode;
    private boolean debugMode;

    public static EMChat getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context;
        ChatService.reset();
    }

    public void setEnv(EMChatConfig.EMEnvMode envMode) {
        this.envMode = envMode;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    /** Called once the app's listeners are registered: events from then on reach them. */
    public void setAppInited() {
        ChatService.appInited = true;
        ChatService.flush();
    }
}
