/*
 * Holds one check-in, filled by field name. CheckinRecordMonthBean reads its status, type and
 * check_time to build day states.
 */
package ellerex.com.smartfactory.model;

/**
 * One check-in, from the server lists and kept with FinalDb. check_time is unix seconds; type is
 * 1 start work, 2 stop work, 4 go out, 8 go back; status is 10001 accepted, 10002 not this person.
 */
public class CheckinRecordBean {
    private int id;
    private long check_time;
    /**
     * Each type is a single bit, so several types on one day can be or-ed together without
     * clashing.
     */
    private int type;
    private int status;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getCheck_time() {
        return check_time;
    }

    public void setCheck_time(long check_time) {
        this.check_time = check_time;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
