/*
 * Holds one friend invitation. equals and hashCode use only the sender username, receiver and
 * handle, so id, time, names, message, reason and accept never affect a match in a list or set.
 * toString lists sender, receiver, time, text, reason and both flags.
 */
package ellerex.com.smartfactory.model;

import android.text.TextUtils;

/**
 * A friend invitation shown on the invitations page, kept with FinalDb. time is
 * "yyyy-MM-dd HH:mm:ss"; handle tells whether it was answered and accept how.
 */
public class InviteMsgBean {
    /**
     * The row id is not part of equals, so a fresh bean with id 0 can match its stored copy.
     */
    private int id;
    private String senderName;
    private String senderUsername;
    private String receiver;
    private String time;
    private String msg;
    private String reason;
    private boolean accept;
    private boolean handle;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getSenderUsername() {
        return senderUsername;
    }

    public void setSenderUsername(String senderUsername) {
        this.senderUsername = senderUsername;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public boolean isAccept() {
        return accept;
    }

    public void setAccept(boolean accept) {
        this.accept = accept;
    }

    public boolean isHandle() {
        return handle;
    }

    public void setHandle(boolean handle) {
        this.handle = handle;
    }

    /**
     * An invitation from the same sender to the same receiver that is still unanswered is a
     * duplicate, whenever it arrived; once answered, a new invitation from that sender counts.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof InviteMsgBean)) {
            return false;
        }
        InviteMsgBean other = (InviteMsgBean) o;
        // TextUtils.equals treats two nulls as equal, so ("u1","me",unanswered) equals another
        // ("u1","me",unanswered) with a different time, while the answered copy of it does not.
        return TextUtils.equals(senderUsername, other.senderUsername)
                && TextUtils.equals(receiver, other.receiver) && handle == other.handle;
    }

    @Override
    public int hashCode() {
        // Built from the same three values as equals, so equal beans share a hash. Null parts join
        // in as the text "null", e.g. "u1|me|false".
        return (senderUsername + "|" + receiver + "|" + handle).hashCode();
    }

    @Override
    public String toString() {
        return "InviteMsgBean{sender=" + senderUsername + ", receiver=" + receiver + ", time=" + time
                + ", msg=" + msg + ", reason=" + reason + ", handle=" + handle + ", accept=" + accept + "}";
    }
}
