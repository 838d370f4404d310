/*
 * Replacement for the chat SDK (com.easemob): chat options, kept as set (nothing else reads them).
 */
package com.easemob.chat;

public class EMChatOptions {

    private boolean acceptInvitationAlways;
    private boolean useRoster;
    private boolean notifyBySoundAndVibrate;
    private boolean notificationEnable;
    private boolean noticeBySound;
    private boolean noticedByVibrate;
    private boolean useSpeaker;
    private boolean requireAck;
    private boolean requireDeliveryAck;
    private boolean showNotificationInBackground;

    public void setAcceptInvitationAlways(boolean value) {
        acceptInvitationAlways = value;
    }

    public void setUseRoster(boolean value) {
        useRoster = value;
    }

    public void setNotifyBySoundAndVibrate(boolean value) {
        notifyBySoundAndVibrate = value;
    }

    public void setNotificationEnable(boolean value) {
        notificationEnable = value;
    }

    public void setNoticeBySound(boolean value) {
        noticeBySound = value;
    }

    public void setNoticedByVibrate(boolean value) {
        noticedByVibrate = value;
    }

    public void setUseSpeaker(boolean value) {
        useSpeaker = value;
    }

    public void setRequireAck(boolean value) {
        requireAck = value;
    }

    public void setRequireDeliveryAck(boolean value) {
        requireDeliveryAck = value;
    }

    public void setShowNotificationInBackgroud(boolean value) {
        showNotificationInBackground = value;
    }
}
