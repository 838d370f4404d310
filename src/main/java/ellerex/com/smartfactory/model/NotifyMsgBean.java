/*
 * Holds one contact or group notice, filled through setters or by FinalDb. Its three text fields,
 * without id, decide both equality and hash.
 */
package ellerex.com.smartfactory.model;

import android.text.TextUtils;

/**
 * A contact or group notice shown on the notices page, kept with FinalDb. time is
 * "yyyy-MM-dd HH:mm:ss"; receiver is the chat username it belongs to.
 */
public class NotifyMsgBean {
    private int id;
    private String msg;
    private String time;
    private String receiver;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    /**
     * The same notice for the same receiver at the same time is a duplicate; the row id does not
     * count, so a new bean matches its stored copy.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof NotifyMsgBean)) {
            return false;
        }
        NotifyMsgBean other = (NotifyMsgBean) o;
        // Nulls compare equal through TextUtils.equals, and time is compared as text, so the same
        // moment written differently counts as a different notice.
        return TextUtils.equals(msg, other.msg) && TextUtils.equals(time, other.time)
                && TextUtils.equals(receiver, other.receiver);
    }

    @Override
    public int hashCode() {
        // Joins the three values with "|", e.g. msg "hi", time t and receiver "u1" give "hi|t|u1",
        // so beans equal under equals share one hash. Null parts become "null".
        return (msg + "|" + time + "|" + receiver).hashCode();
    }
}
