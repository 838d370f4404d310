/*
 * Holds one shift start as text; it is not parsed here, so "HH:mm" is kept exactly as sent.
 */
package ellerex.com.smartfactory.model;

/**
 * One shift of ShiftsBean.times; start_time is "HH:mm".
 */
public class TimesBean {
    private String start_time;

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }
}
