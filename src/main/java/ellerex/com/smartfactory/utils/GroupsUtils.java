/*
 * Starts a background thread that pulls the user's chat groups from the EaseMob server through
 * EMGroupManager; a static flag skips a new load while one is still running.
 */
package ellerex.com.smartfactory.utils;

import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;

/**
 * Description : 群组相关帮助类
 */

public class GroupsUtils {
    private static boolean isLoadingGroupsFromServer = false;

    public static void loadGroupsFromServer() {
        if (!isLoadingGroupsFromServer) {
            // The flag is set before the thread starts, so a second call right away returns at
            // once; the thread clears it on success and on EaseMobException.
            isLoadingGroupsFromServer = true;
            new Thread(){
                @Override
                public void run() {
                    try {
                        EMGroupManager.getInstance().getGroupsFromServer();
                        isLoadingGroupsFromServer = false;
                    } catch (EaseMobException e) {
                        e.printStackTrace();
                        isLoadingGroupsFromServer = false;
                    }
                }
            }.start();
        }
    }
}
