/*
 * Wraps the list of shifts. The same class reads both the server data and the cached text, so both
 * must keep the key times.
 */
package ellerex.com.smartfactory.model;

import java.util.List;

/**
 * The work shifts (data of GET_SHITFS_URL, also cached as text in SP work_shifts).
 */
public class ShiftsBean {
    private List<TimesBean> times;

    public List<TimesBean> getTimes() {
        return times;
    }

    public void setTimes(List<TimesBean> times) {
        this.times = times;
    }
}
