/*
 * Plain stand-in for ShareSDK's ShareSDK (cn.sharesdk.framework): there is no sharing service
 * here to start or stop. Written from the app's callers.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    public static void initSDK(Context context) {
    }

    public static void stopSDK(Context context) {
    }
}
