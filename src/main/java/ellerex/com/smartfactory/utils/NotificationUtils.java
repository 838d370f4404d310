/*
 * Posts notifications through one NotificationManager and lets callers clear them later. Each
 * showNotification call takes the next value of nextId as both the notification id and the
 * PendingIntent request code, and returns it. Callers may file that id under a key with
 * addNotificationId, so that clearNotification(key) cancels the whole group. On API 26 and later,
 * the constructor creates the one channel that every notification uses.
 */
package ellerex.com.smartfactory.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ellerex.com.smartfactory.R;

/**
 * Description : 通知栏提示。每条通知有自己的id，可按id或按记录这些id的key清除
 */
public class NotificationUtils {
    private static final String CHANNEL_ID = "messages";
    private static NotificationUtils instance;
    private Context context;
    private NotificationManager manager;
    /**
     * Maps each key to the ids filed under it; an id appears only if a caller added it, so
     * clearing a key leaves unfiled notifications in place.
     */
    private Map<String, List<Integer>> ids = new HashMap<>();
    /**
     * Starts at 1 and only grows, so within one process no two notifications posted here share an
     * id.
     */
    private int nextId = 1;

    private NotificationUtils(Context context) {
        this.context = context;
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    public static synchronized NotificationUtils getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationUtils(context.getApplicationContext());
        }
        return instance;
    }

    /** 显示一条通知，点击后打开intent，返回通知id */
    public int showNotification(String ticker, String title, String content, Intent intent) {
        return showNotification(ticker, title, content, intent, false, false);
    }

    /** 同上，sound、vibrate为true时带提示音、震动 */
    public int showNotification(String ticker, String title, String content, Intent intent,
                                boolean sound, boolean vibrate) {
        // Using the id as request code keeps the PendingIntents apart. With one shared code,
        // FLAG_UPDATE_CURRENT would replace the extras of an older notification whose intent
        // matched a newer one.
        int id = nextId++;
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder = Build.VERSION.SDK_INT >= 26
                ? new Notification.Builder(context, CHANNEL_ID) : new Notification.Builder(context);
        builder.setSmallIcon(android.R.drawable.stat_notify_chat)
                .setTicker(ticker)
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(pendingIntent)
                .setDefaults((sound ? Notification.DEFAULT_SOUND : 0) | (vibrate ? Notification.DEFAULT_VIBRATE : 0))
                .setAutoCancel(true);
        manager.notify(id, builder.build());
        return id;
    }

    /** 把通知id记在key下，以便clearNotification(key)一起清除 */
    public void addNotificationId(String key, int id) {
        List<Integer> list = ids.get(key);
        if (list == null) {
            list = new ArrayList<>();
            ids.put(key, list);
        }
        list.add(id);
    }

    public void clearNotification(String key) {
        // remove also drops the key, so its ids are not cancelled twice and the key can start a
        // new group.
        List<Integer> list = ids.remove(key);
        if (list != null) {
            for (int id : list) {
                manager.cancel(id);
            }
        }
    }

    public void clearNotification(int id) {
        manager.cancel(id);
    }
}
