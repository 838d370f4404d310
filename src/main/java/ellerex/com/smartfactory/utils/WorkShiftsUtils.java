/*
 * Schedules a daily reminder ahead of each work shift's start time. getShifts fetches the shifts
 * with the stored bearer token. A non-null reply is kept in a static field and used; a null reply
 * or a failed request falls back to JSON cached under "work_shifts". setAlarm turns each "HH:mm"
 * start time into a repeating AlarmManager alarm that fires ADVANCE_MINITE minutes early, targets
 * AlarmReceiver and repeats every DAY.
 */
package ellerex.com.smartfactory.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import ellerex.com.smartfactory.constant.Global;
import ellerex.com.smartfactory.http.BaseHttpManager;
import ellerex.com.smartfactory.http.ShiftsManager;
import ellerex.com.smartfactory.model.ShiftsBean;
import ellerex.com.smartfactory.model.TimesBean;
import ellerex.com.smartfactory.receiver.AlarmReceiver;

public class WorkShiftsUtils {

    private static ShiftsBean shiftsBean;
    /**
     * One day in milliseconds, 86,400,000, used as the repeat interval.
     */
    public static final long DAY = 24 * 60 * 60 * 1000;
    /**
     * Set by getShifts; setAlarm reads it, so alarms can only be scheduled after getShifts has
     * run.
     */
    private static Context context;
    /**
     * How many minutes before the shift start the reminder fires.
     */
    private static int ADVANCE_MINITE = 5;

    public static void getShifts(Context context) {
        WorkShiftsUtils.context = context;
        ShiftsManager mShiftsManager = new ShiftsManager(context, Global.GET_SHITFS_URL, BaseHttpManager.DataType.JSON);
        mShiftsManager.addHeader("Authorization", "Bearer " +SPUtils.getInstance().getString("access_token", ""));
        mShiftsManager.setShowProgress(false);
        mShiftsManager.setCallback(new BaseHttpManager.HttpCallback<ShiftsBean>() {
            @Override
            public void onSuccess(ShiftsBean data) {

                if (data != null) {
                    shiftsBean = data;
                    setAlarm(shiftsBean);
                } else {
                    ShiftsBean localBean = getLocalShiftBean();
                    setAlarm(localBean);
                }
            }

            @Override
            public void onFailure(String message, int statusCode) {
                setAlarm(getLocalShiftBean());
            }
        });
        mShiftsManager.request(null, BaseHttpManager.Method.GET);
    }


    public static ShiftsBean getLocalShiftBean() {

        String shiftStr = SPUtils.getInstance().getString("work_shifts", "");
        // Missing or empty cached JSON yields null, and setAlarm then schedules nothing.
        return !TextUtils.isEmpty(shiftStr) ? JSON.parseObject(shiftStr, ShiftsBean.class) : null;
    }


    private static void setAlarm(ShiftsBean shiftBean) {

        if (shiftBean != null) {

            int mHour = 0;
            int mMinute = 0;
            AlarmManager mAlarmManager = (AlarmManager) context.getSystemService(context.ALARM_SERVICE);

            List<TimesBean> timesBeanList = shiftBean.getTimes();

            if (timesBeanList != null && timesBeanList.size() > 0) {
                for (int i = 0; i < timesBeanList.size(); i++) {
                    String start_time = timesBeanList.get(i).getStart_time();
                    if (!TextUtils.isEmpty(start_time)) {

                        // Only values that split into exactly two parts are scheduled, so a start
                        // time such as 08:30:00 is skipped.
                        String[] time = start_time.split(":");

                        if (time != null && time.length == 2) {

                            try {
                                mHour = Integer.parseInt(time[0]);
                                mMinute = Integer.parseInt(time[1]);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }

                            Intent intent = new Intent(context, AlarmReceiver.class);

                            // Using the list index as the request code gives each shift its own
                            // PendingIntent; rescheduling the same index updates and replaces the
                            // earlier alarm rather than adding a second one.
                            PendingIntent sender = PendingIntent.getBroadcast(context, i, intent,
                                    PendingIntent.FLAG_UPDATE_CURRENT);

                            long mfirstTime = SystemClock.elapsedRealtime();
                            long mCurrentTime = System.currentTimeMillis();

                            Calendar calendar = Calendar.getInstance();
                            calendar.setTimeInMillis(System.currentTimeMillis());
                            // The clock fields below are set in GMT+8 whatever the device's own
                            // time zone is.
                            calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));

                            calendar.set(Calendar.MINUTE, mMinute);
                            calendar.set(Calendar.HOUR_OF_DAY, mHour);
                            calendar.set(Calendar.SECOND, 0);
                            calendar.set(Calendar.MILLISECOND, 0);

                            // For example, a start time of 08:30 gives a reminder at 08:25 today.
                            long selectTime = calendar.getTimeInMillis() - ADVANCE_MINITE * 60 * 1000;//默认提前五分钟提醒

                            Log.e("devlog", "设置的打卡提醒时间为：" + TimeUtils.getFormatedTime("yyyy-MM-dd HH:mm:ss", selectTime));

                            // If the reminder time has already passed today it moves to tomorrow;
                            // at 09:00 the 08:25 reminder becomes tomorrow's 08:25.
                            if (mCurrentTime > selectTime) {
                                calendar.add(Calendar.DAY_OF_MONTH, 1);

                                selectTime = calendar.getTimeInMillis() - ADVANCE_MINITE * 60 * 1000;
                            }

                            // The wall-clock gap is added to elapsedRealtime because the alarm
                            // uses the elapsed-realtime clock. In the example above the gap is 23
                            // h 25 min, which is 84,300,000 ms.
                            long diffTime = selectTime - mCurrentTime;

                            mfirstTime += diffTime;

                            // 重复闹钟的间隔时间
                            mAlarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, mfirstTime,
                                    DAY, sender);
                        }
                    }
                }
            }
        }
    }
}
