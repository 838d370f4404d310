/*
 * Replacement for the chat SDK (com.easemob): chat options. Nothing here acts on them, so the
 * setters only take the value.
 */
package com.easemob.chat;

public class EMChatOptions {

    public void setAcceptInvitationAlways(boolean value) {
    }

    public void setUseRoster(boolean value) {
    }

    public void setNotifyBySoundAndVibrate(boolean value) {
    }

    public void setNotificationEnable(boolean value) {
    }

    public void setNoticeBySound(boolean value) {
    }

    public void setNoticedByVibrate(boolean value) {
    }

    public void setUseSpeaker(boolean value) {
    }

    public void setRequireAck(boolean value) {
    }

    public void setRequireDeliveryAck(boolean value) {
    }

    public void setShowNotificationInBackgroud(boolean value) {
    }
}
