/*
 * Posts one reminder notification for each shift alarm it receives, unless the user has turned the
 * reminder off.
 */
package ellerex.com.smartfactory.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ellerex.com.smartfactory.utils.NotificationUtils;
import ellerex.com.smartfactory.utils.SPUtils;

/**
 * 打卡提醒：WorkShiftsUtils 在每个班次上班前 5 分钟设置的闹钟，打卡提醒开启时（默认开启）发通知
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (SPUtils.getInstance().getBoolean("should_alarm", true)) {
            // A tap opens the app's launcher screen, and every call gets a fresh notification id,
            // so repeated alarms stack instead of replacing each other.
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            NotificationUtils.getInstance(context).showNotification("打卡提醒", "打卡提醒", "快到上班时间了，记得打卡", launchIntent);
        }
    }
}
