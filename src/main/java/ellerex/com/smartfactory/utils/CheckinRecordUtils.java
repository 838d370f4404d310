/*
 * Gets check-in records from the server and caches them in a local FinalDb database. A lazily
 * created singleton holds the context, the database and a shared record manager. Each request
 * method builds a fresh manager with the current token and passes results straight to the caller's
 * callback. The local methods read and write the FinalDb tables. Months are keyed as year-MM;
 * local day queries use unix timestamps, while server day queries send date-time strings.
 */
package ellerex.com.smartfactory.utils;

import android.content.Context;
import android.database.DatabaseUtils;

import java.util.List;

import ellerex.com.smartfactory.constant.Global;
import ellerex.com.smartfactory.http.BaseHttpManager;
import ellerex.com.smartfactory.http.CheckinMonthManager;
import ellerex.com.smartfactory.http.CheckinRecordManager;
import ellerex.com.smartfactory.model.CheckinRecordBean;
import ellerex.com.smartfactory.model.CheckinRecordMonthBean;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.http.AjaxParams;

/**
 * Description : 打卡记录相关帮助类
 */

public class CheckinRecordUtils {
    private static CheckinRecordUtils instance;
    /**
     * Static, so the context passed on the first getInstance call is kept for the life of the
     * process.
     */
    private static Context context;
    private static CheckinRecordManager getCheckinRecordHttpManager;
    private static FinalDb finalDb;

    private CheckinRecordUtils() {

    }

    /**
     * Only the first call sets up the fields; later calls return the same instance and ignore
     * their context argument.
     */
    public static CheckinRecordUtils getInstance(Context context) {
        if (instance == null) {
            CheckinRecordUtils.context = context;
            finalDb = FinalDb.create(context);
            instance = new CheckinRecordUtils();
            // This shared manager gets the token read at creation; the request methods below build
            // their own managers and read the token on every call.
            getCheckinRecordHttpManager = new CheckinRecordManager(context, Global.GET_CHECKIN_RECORD_URL, BaseHttpManager.DataType.JSON);
            String accessToken = SPUtils.getInstance().getString("access_token", "");
            getCheckinRecordHttpManager.addHeader("Authorization", "Bearer " + accessToken);
        }
        return instance;
    }

    //获取月打卡记录
    public void getCheckinMonthRecord(int year, int month, final BaseHttpManager.HttpCallback<CheckinRecordMonthBean> listener) {
        // A null callback throws IllegalArgumentException before any request is sent.
        if (listener == null) {
            throw new IllegalArgumentException("OnRequestListener should not be null");
        }
        String monthStr = String.valueOf(month);
        // Zero-padding gives a two-digit month, so month 3 becomes "03" and month 11 stays "11";
        // the resulting year-MM string is appended to the URL path.
        if (month < 10) {
            monthStr = "0" + monthStr;
        }
        String date = year + "-" + monthStr;
        String url = Global.GET_MONTH_CHECKIN_RECORD_URL + date;
        CheckinMonthManager manager = new CheckinMonthManager(context, url, BaseHttpManager.DataType.JSON);
        manager.setProgressMessage("正在获取打卡记录...");
        String accessToken = SPUtils.getInstance().getString("access_token", "");
        manager.addHeader("Authorization", "Bearer " + accessToken);
        manager.setCallback(listener);
        // Parameters are null because the month is already part of the URL.
        manager.request(null, BaseHttpManager.Method.GET);
    }
    //获取本地月打卡记录
    public CheckinRecordMonthBean getLocalMonthCheckinRecord(int year, int month) {
        String monthStr = String.valueOf(month);
        if (month < 10) {
            monthStr = "0" + monthStr;
        }
        String dateStr = year + "-" + monthStr;
        // Uses the same year-MM key as the request; only the first matching row is returned, and
        // null when none exists.
        List<CheckinRecordMonthBean> list = finalDb.findAllByWhere(CheckinRecordMonthBean.class, "month=\"" + dateStr + "\"");
        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    public List<CheckinRecordBean> getLocalDayCheckinRecord(int year, int month, int day) {
        long startTime = TimeUtils.getDayStartUnixTimestamp(year, month, day);
        long endTime = TimeUtils.getDayEndUnixTimestamp(year, month, day);
        // SQL between is inclusive, so records stamped exactly at the day's start or end timestamp
        // are included.
        String cmd = "check_time between \"" + startTime + "\" and \"" + endTime + "\"";
        List<CheckinRecordBean> list = finalDb.findAllByWhere(CheckinRecordBean.class, cmd);
        return list;
    }


    public void getDayCheckinRecord(int year, int month, int day, final BaseHttpManager.HttpCallback<List<CheckinRecordBean>> listener) {
        if (listener == null) {
            throw new IllegalArgumentException("OnRequestListener should not be null");
        }
        String monthStr = String.valueOf(month);
        String dayStr = String.valueOf(day);
        if (month < 10) {
            monthStr = "0" + monthStr;
        }
        if (day < 10) {
            dayStr = "0" + dayStr;
        }
        // Day 5 of month 7 gives bounds ending "-07-05 00:00:00" and "-07-05 23:59:59", sent as
        // start_time and end_time.
        String startTime = year + "-" + monthStr + "-" + dayStr + " 00:00:00";
        String endTime = year + "-" + monthStr + "-" + dayStr + " 23:59:59";
        CheckinRecordManager manager = new CheckinRecordManager(context, Global.GET_CHECKIN_RECORD_URL, BaseHttpManager.DataType.JSON);
        manager.setProgressMessage("正在获取打卡记录...");
        String accessToken = SPUtils.getInstance().getString("access_token", "");
        manager.addHeader("Authorization", "Bearer " + accessToken);
        manager.setCallback(listener);
        AjaxParams params = new AjaxParams();
        params.put("start_time", startTime);
        params.put("end_time", endTime);
        manager.request(params, BaseHttpManager.Method.GET);
    }


    /**
     * A null list is ignored, and each record goes through saveRecord, so ids already stored are
     * skipped.
     */
    public void saveRecords(List<CheckinRecordBean> list) {
        if (list != null) {
            for (CheckinRecordBean bean : list) {
                saveRecord(bean);
            }
        }
    }

    public void saveRecord(final CheckinRecordBean bean) {
        // A row with the same id is never overwritten; only records with a new id are inserted.
        List<CheckinRecordBean> list = finalDb.findAllByWhere(CheckinRecordBean.class, " id=" + DatabaseUtils.sqlEscapeString(String.valueOf(bean.getId())));
        if (list == null || list.size() == 0) {
            finalDb.save(bean);
        }
    }

    public void saveOrUpdateCheckinRecordMonthBean(final CheckinRecordMonthBean bean) {
        try {
            // An existing month row is updated and a new one is saved; any exception is printed
            // and swallowed, so the caller is not told of a failure.
            List<CheckinRecordMonthBean> list = finalDb.findAllByWhere(CheckinRecordMonthBean.class, "month=" + DatabaseUtils.sqlEscapeString(String.valueOf(bean.getMonth())));
            if (list == null || list.size() == 0) {
                finalDb.save(bean);
            } else {
                finalDb.update(bean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
