/*
 * Chooses the first screen. It shows the guide if the guide was never shown; otherwise it opens
 * login or main based on the stored has_login flag and the access and refresh token expiry times.
 * When only the access token has expired, it refreshes that token over HTTP first. Login and main
 * open through goToLogin and goToMain after a delay, and onDestroy cancels the pending timer.
 */
package ellerex.com.smartfactory.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import java.util.Timer;
import java.util.TimerTask;

import ellerex.com.smartfactory.R;
import ellerex.com.smartfactory.constant.Global;
import ellerex.com.smartfactory.http.AccessTokenManager;
import ellerex.com.smartfactory.http.BaseHttpManager;
import ellerex.com.smartfactory.utils.SPUtils;
import ellerex.com.smartfactory.utils.TimeUtils;

import net.tsz.afinal.http.AjaxParams;

public class SplashActivity extends BaseActivity {

    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        boolean hasShownGuide = SPUtils.getInstance().getBoolean("has_shown_guide", false);
        if (hasShownGuide) {
            boolean hasLogin = SPUtils.getInstance().getBoolean("has_login", false);

            if (!hasLogin) {
                // 跳转到登录页
                goToLogin();
            } else {
                // 判断AccessToken是否过期
                long accessTokenExpireTime = SPUtils.getInstance().getLong("access_token_expire_time", 0);
                long refreshTokenExpireTime = SPUtils.getInstance().getLong("refresh_token_expire_time", 0);
                long currentTime = System.currentTimeMillis();

                Log.e("devlog", "SplashActivity, AccessToken过期的时间为：" + TimeUtils.getFormatedTime("yyyy/MM/dd HH:mm:ss", SPUtils.getInstance().getLong("access_token_expire_time", 0)));
                Log.e("devlog", "SplashActivity, RefreshToken过期的时间为：" + TimeUtils.getFormatedTime("yyyy/MM/dd HH:mm:ss", SPUtils.getInstance().getLong("refresh_token_expire_time", 0)));

                // The refresh token is checked first, because a refresh cannot help once it has
                // expired. With now = 1000, access expiry 900 and refresh expiry 2000, the first
                // test fails and the second holds, so the access token is refreshed. With a
                // refresh expiry of 1000, the login screen opens instead.
                if (currentTime >= refreshTokenExpireTime) {
                    // 跳转到登录页
                    goToLogin();
                } else if (currentTime >= accessTokenExpireTime) {
                    // 刷新AccessToken
                    refreshAccessToken();
                } else {
                    // 跳转到主页
                    goToMain();
                }
            }
        } else {
            // 如果从未显示过引导页，则显示
            startActivity(new Intent(SplashActivity.this, GuideActivity.class));
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // JPush is notified in step with this activity's resume and pause.
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

    /** 刷新AccessToken */
    private void refreshAccessToken() {
        AccessTokenManager refreshAccessTokenHttpManager = new AccessTokenManager(this, Global.REFRESH_ACCESS_TOKEN_URL, BaseHttpManager.DataType.JSON);
        Log.e("devlog", "刷新AccessToken, url = " + Global.REFRESH_ACCESS_TOKEN_URL);
        // The progress UI is turned off, so the splash stays on screen without a dialog while the
        // request runs.
        refreshAccessTokenHttpManager.setShowProgress(false);
        refreshAccessTokenHttpManager.setCallback(new BaseHttpManager.HttpCallback<Integer>() {
            @Override
            public void onSuccess(Integer statusCode) {
                // Only a non-null status code of 10001 leads to the main screen. Any other code, a
                // null code or a failed request leads to login.
                if (null != statusCode && 10001 == statusCode) {
                    goToMain();
                } else {
                    goToLogin();
                }
            }

            @Override
            public void onFailure(String errorMsg, int errorNO) {
                Log.e("devlog", "刷新AccessToken失败, " + errorMsg);
                goToLogin();
            }
        });
        AjaxParams params = new AjaxParams();
        // A missing refresh token is sent as an empty string, and the server's answer decides the
        // route.
        String refreshToken = SPUtils.getInstance().getString("refresh_token", "");
        params.put("refresh_token", refreshToken);
        refreshAccessTokenHttpManager.request(params, BaseHttpManager.Method.POST);
    }

    private void goToLogin() {
        // Each call creates a new Timer and waits 2000 ms so the splash stays visible. The task
        // then runs on the timer's thread. onDestroy cancels it, and a splash already left
        // schedules nothing, so the next screen opens only while the splash is shown.
        if (isFinishing()) {
            return;
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // 跳转到登录界面
                startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                finish();
            }

        }, 2000);
    }

    /**
     * Same delayed, guarded hand-off as goToLogin, but to MainActivity. Both methods write the
     * single timer field that onDestroy cancels.
     */
    private void goToMain() {
        if (isFinishing()) {
            return;
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // 跳转到MainActivity
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                finish();
            }

        }, 2000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // timer is null when neither goToLogin nor goToMain ran, as on the guide path.
        if (timer != null) {
            timer.cancel();
        }
    }
}
