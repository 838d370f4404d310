/*
 * Static helpers, each asking one system service or API for a device fact. They turn failure or
 * absence into a plain fallback, such as false, -1, 0 or an empty string, so callers need no
 * exception handling. vibrateOnce and testVoiceRecordPermission also act on the device, and the
 * latter may bring up the system permission request.
 */
package ellerex.com.smartfactory.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.util.List;

/**
 * Description : 手机硬件、网络与系统信息
 */
public class PhoneUtils {

    /** 能否打开摄像头(没有权限时打开失败) */
    public static boolean checkCameraPermission() {
        try {
            // Opens camera 0 and releases it at once; an open that throws, for example without
            // camera permission or while another app holds the camera, reports false.
            Camera camera = Camera.open(0);
            camera.release();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** WiFi的DHCP网关地址，如"192.168.1.1"，未知时为"" */
    public static String getGateway(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo info = wifiManager == null ? null : wifiManager.getDhcpInfo();
        // A gateway of 0 means no address was assigned, such as when Wi-Fi is not connected.
        if (info == null || info.gateway == 0) {
            return "";
        }
        int ip = info.gateway; // little-endian: the first octet is the lowest byte
        // Reads the lowest byte first: 0x0101A8C0 yields C0, A8, 01, 01, printed as 192.168.1.1.
        // The mask drops the sign bits that >> copies in.
        return (ip & 0xFF) + "." + (ip >> 8 & 0xFF) + "." + (ip >> 16 & 0xFF) + "." + (ip >> 24 & 0xFF);
    }

    public static void vibrateOnce(Context context, long ms) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(ms);
        }
    }

    public static boolean hasFrontCamera() {
        return getFrontCameraId() >= 0;
    }

    /** 前置摄像头的id，没有时为-1 */
    public static int getFrontCameraId() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Returns the first front-facing camera in id order, so a device with two front cameras
        // gets the lower id.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return i;
            }
        }
        return -1;
    }

    public static boolean hasSDCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** 屏幕宽高(像素) */
    public static Point getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new Point(dm.widthPixels, dm.heightPixels);
    }

    public static String getMac(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        return info == null || info.getMacAddress() == null ? "" : info.getMacAddress();
    }

    /** 设备IMEI，系统不给时为"" */
    public static String getIMEI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Any exception, including a refused permission, is caught and gives an empty string.
            String imei = tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    /** 状态栏高度(像素) */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // The resource id is 0 when the platform has no such dimen, and the height is then
        // reported as 0.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** 最上层Activity的类名，取不到时为"" */
    public static String getCurrentActivityName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
            return "";
        }
        return tasks.get(0).topActivity.getClassName();
    }

    /** 试着录音来判断有没有录音权限，没有时向用户申请 */
    public static boolean testVoiceRecordPermission(Activity activity) {
        boolean granted;
        AudioRecord record = null;
        try {
            // Records 8000 Hz mono 16-bit PCM with the smallest allowed buffer. An unsupported
            // setting makes getMinBufferSize return a negative code, the constructor then throws,
            // and the result counts as not granted.
            int size = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, size);
            record.startRecording();
            // Without permission, startRecording may leave the state stopped instead of throwing,
            // so the state is checked directly.
            granted = record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING;
            record.stop();
        } catch (Exception e) {
            granted = false;
        } finally {
            if (record != null) {
                record.release();
            }
        }
        // Only API 23 and later can ask at run time; the request goes out with code 0, and this
        // call still returns false right away.
        if (!granted && Build.VERSION.SDK_INT >= 23) {
            activity.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 0);
        }
        return granted;
    }

    /** 本应用的versionCode，失败时为-1 */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }
}
