/*
 * Keeps two unread counters in memory and returns their sum. The conversation count is set or
 * reset as a whole, while the notification count changes only through
 * addUnreadNotificationMsgCount.
 */
package ellerex.com.smartfactory.utils;

import android.content.Context;

/**
 * Description : 未读数：未读会话数加上未读通知(好友、群组通知)数
 */
public class UnreadMsgUtils {
    private static UnreadMsgUtils instance;
    private int unreadConversationMsgCount;
    private int unreadNotificationMsgCount;

    public static void init(Context context) {
        // Replaces any earlier instance, so calling init again sets both counts back to 0.
        instance = new UnreadMsgUtils();
    }

    public static UnreadMsgUtils getInstance() {
        return instance;
    }

    public void setUnreadConversationMsgCount(int count) {
        unreadConversationMsgCount = count;
    }

    public void resetUnreadConversationMsgCount() {
        unreadConversationMsgCount = 0;
    }

    public void addUnreadNotificationMsgCount(int count) {
        unreadNotificationMsgCount += count;
    }

    public int getUnreadNotificationMsgCount() {
        return unreadNotificationMsgCount;
    }

    public int getTotalUnreadMsgCount() {
        return unreadConversationMsgCount + unreadNotificationMsgCount;
    }
}
