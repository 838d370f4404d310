/*
 * Holds one overtime request as fastjson binds it by name, so renaming a field or its getter and
 * setter stops that key from filling.
 */
package ellerex.com.smartfactory.model;

/**
 * One overtime request of data.list (ExtraWorkApplyManager). start_time and end_time are epoch
 * milliseconds; status is -2 rejected, 0 pending, 1 approved.
 */
public class ApplyForExtraWorkBean {
    private String title;
    /**
     * These are milliseconds, unlike the unix seconds of check-ins, so no ×1000 is needed to build
     * a Date.
     */
    private long start_time;
    private long end_time;
    private String reason;
    /**
     * A missing status binds to 0 and so reads as pending.
     */
    private int status;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getStart_time() {
        return start_time;
    }

    public void setStart_time(long start_time) {
        this.start_time = start_time;
    }

    public long getEnd_time() {
        return end_time;
    }

    public void setEnd_time(long end_time) {
        this.end_time = end_time;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
