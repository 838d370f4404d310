/*
 * Formats and compares times with a new SimpleDateFormat on every call, and converts calendar days
 * to Unix seconds through Calendar in the device's default time zone.
 */
package ellerex.com.smartfactory.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Description : 时间格式化与比较
 */
public class TimeUtils {

    /** 把毫秒时间按pattern格式化 */
    public static String getFormatedTime(String pattern, long millis) {
        // Uses the default locale, so month or weekday names in the pattern follow the device
        // language.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /** 当前时间按pattern格式化 */
    public static String getFormatedTime(String pattern) {
        return getFormatedTime(pattern, System.currentTimeMillis());
    }

    /**
     * 比较两个"y-M-d H:m:s"格式的时间, a早于b时小于0。
     * An empty (not yet picked) side counts as earlier, so the first pick of either field passes.
     */
    public static int compareTimeStr(String a, String b) {
        if (TextUtils.isEmpty(a) || TextUtils.isEmpty(b)) {
            return -1;
        }
        SimpleDateFormat format = new SimpleDateFormat("y-M-d H:m:s", Locale.getDefault());
        try {
            return format.parse(a).compareTo(format.parse(b));
        } catch (ParseException e) {
            // If either side fails to parse, the raw strings are compared instead, which matches
            // time order only when both share the same padded layout.
            return a.compareTo(b);
        }
    }

    /** 把毫秒时长转为"mm:ss"，满一小时为"H:mm:ss" */
    public static String toTime(int durationMs) {
        int seconds = durationMs / 1000;
        if (seconds >= 3600) {
            // For example, 3725000 ms is 3725 s, printed as 1:02:05, while 65000 ms prints as
            // 01:05.
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** 某天0点的Unix时间戳(秒)，month为1-12 */
    public static long getDayStartUnixTimestamp(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // clear zeroes the time-of-day fields, so the result is midnight rather than the current
        // hour.
        calendar.clear();
        calendar.set(year, month - 1, day);
        return calendar.getTimeInMillis() / 1000;
    }

    /** 某天23:59:59的Unix时间戳(秒)，month为1-12 */
    public static long getDayEndUnixTimestamp(int year, int month, int day) {
        // Calendar rolls day + 1 over the month end, so day 31 of month 1 becomes day 1 of month
        // 2, and one second before that midnight is 23:59:59.
        return getDayStartUnixTimestamp(year, month, day + 1) - 1;
    }
}
