/*
 * Checks whether the phone is on the check-in Wi-Fi by POSTing the stored access token to a fixed
 * path on the current network's gateway, then reports the outcome through a VerifyCallback. A
 * static flag blocks overlapping checks from the moment the request is sent until either HTTP
 * callback runs. A reply with status 6001 counts as success, and its RSSI is copied into
 * Global.minRssi before the callback fires. When shouldShowUI is true, a progress message and a
 * result toast are shown.
 */
package ellerex.com.smartfactory.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import ellerex.com.smartfactory.constant.Global;
import ellerex.com.smartfactory.http.BaseHttpManager;
import ellerex.com.smartfactory.http.HttpRequestManager;
import ellerex.com.smartfactory.model.VerifyResultBean;

import net.tsz.afinal.http.AjaxParams;

public class VerifyCheckinWifiUtils {

    /**
     * Application context, kept so the toasts in the HTTP callbacks still have a context after
     * this method has returned.
     */
    private static Context context;
    /**
     * True only between sending the request and the first callback; while it is true, further
     * calls return at once without invoking their callback.
     */
    private static boolean isVerifing = false;

    public static void verifyWifiState(final Context context, final boolean shouldShowUI, final VerifyCallback callback) {
        // A missing callback or context, or a check already in flight, ends the call silently, so
        // the caller gets neither success nor failure.
        if (isVerifing || callback == null || context == null) {
            return;
        }
        VerifyCheckinWifiUtils.context = context.getApplicationContext();
        // An empty gateway means no request is sent; the else branch reports failure straight
        // away.
        String gateway = PhoneUtils.getGateway(context);
        if (!TextUtils.isEmpty(gateway)) {
            String url = "http://" + gateway + "/cgi-bin/luci/ellerex/con";
            HttpRequestManager httpRequestManager = new HttpRequestManager(context, url, BaseHttpManager.DataType.JSON);
            Log.e("devlog", "verify wifi url: " + url);
            AjaxParams params = new AjaxParams();
            String token = SPUtils.getInstance().getString("access_token", "");
            params.put("access_token", token);
            if (shouldShowUI) {
                httpRequestManager.setShowProgress(true);
                httpRequestManager.setProgressMessage("正在验证WiFi...");
            }
            httpRequestManager.setCallback(new BaseHttpManager.HttpCallback<VerifyResultBean>() {
                @Override
                public void onSuccess(VerifyResultBean verifyResultBean) {
                    isVerifing = false;
                    // Any other status, or a null reply, is treated as not being on the check-in
                    // Wi-Fi.
                    if (verifyResultBean != null && verifyResultBean.getStatus() == 6001) {
                        // Global.minRssi is only written here, so after a failed check it keeps
                        // its earlier value.
                        Global.minRssi = verifyResultBean.getRssi();
                        callback.success();
                        if (shouldShowUI) {
                            UITools.showToast(VerifyCheckinWifiUtils.context, "已连接上打卡WiFi");
                        }
                    } else {
                        callback.failure();
                        if (shouldShowUI) {
                            UITools.showToast(VerifyCheckinWifiUtils.context, "当前连接的不是打卡WiFi");
                        }
                    }
                }

                @Override
                public void onFailure(String errorMsg, int errorNO) {
                    Log.e("devlog", "verify wifi state error: " + errorMsg);
                    isVerifing = false;
                    callback.failure();
                    if (shouldShowUI) {
                        UITools.showToast(VerifyCheckinWifiUtils.context, "当前连接的不是打卡WiFi");
                    }
                }
            });
            // Set after the callback is attached and just before sending, so the flag covers
            // exactly the request's lifetime.
            isVerifing = true;
            httpRequestManager.request(params, BaseHttpManager.Method.POST);
        } else {
            callback.failure(); // 没有网关，不在任何WiFi上
        }
    }

    public interface VerifyCallback {
        void success();
        void failure();
    }
}
