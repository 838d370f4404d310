/*
 * Calls go setRecords, then calculate, then getDayState; until calculate runs, every day reads 0.
 * Each run rebuilds dayStates from scratch out of the current records.
 */
package ellerex.com.smartfactory.model;

import java.util.Calendar;
import java.util.List;

/**
 * One month of check-ins (CheckinMonthManager binds the data object {"month", "records"}), kept
 * with FinalDb by month ("yyyy-MM"). calculate() folds the records into dayStates, which is what
 * is stored and what the calendar reads through getDayState(day); the records list is not stored.
 */
public class CheckinRecordMonthBean {
    /**
     * Fixed at 31, so every month gives a 31-character string, and days past a short month's end
     * stay "0".
     */
    private static final int MAX_DAYS = 31;

    private int id;
    private String month;
    private List<CheckinRecordBean> records;
    /**
     * One hex digit per day of the month, day 1 first: the types (1, 2, 4, 8) of that day's
     * accepted check-ins or-ed together, "0" for a day without any.
     */
    private String dayStates;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public void setRecords(List<CheckinRecordBean> records) {
        this.records = records;
    }

    /**
     * Works out dayStates from records. Only accepted check-ins (status 10001) count; days follow
     * the phone's time zone.
     */
    public void calculate() {
        int[] states = new int[MAX_DAYS];
        if (records != null) {
            Calendar calendar = Calendar.getInstance();
            for (CheckinRecordBean record : records) {
                if (record == null || record.getStatus() != 10001) {
                    continue;
                }
                // check_time is in seconds and Calendar takes milliseconds, e.g. 86400 s becomes
                // 86,400,000 ms. Only DAY_OF_MONTH is read, so a record from another month lands
                // on its own day number.
                calendar.setTimeInMillis(record.getCheck_time() * 1000);
                // The mask keeps one hex digit per day, e.g. types 1 and 2 on day 3 give states[2]
                // = 3, written as "3".
                states[calendar.get(Calendar.DAY_OF_MONTH) - 1] |= record.getType() & 0xf;
            }
        }
        StringBuilder sb = new StringBuilder();
        for (int state : states) {
            // Each state is at most 15, so toHexString yields exactly one character, and day d
            // stays at index d-1.
            sb.append(Integer.toHexString(state));
        }
        dayStates = sb.toString();
    }

    /**
     * The or-ed check-in types of a day (1 to 31), 0 when it has none or nothing was calculated.
     */
    public int getDayState(int day) {
        // Reads 0 instead of throwing for a bean whose calculate never ran or for a day outside 1
        // to 31.
        if (dayStates == null || day < 1 || day > dayStates.length()) {
            return 0;
        }
        return Character.digit(dayStates.charAt(day - 1), 16);
    }
}
