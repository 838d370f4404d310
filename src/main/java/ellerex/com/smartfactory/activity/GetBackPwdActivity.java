/*
 * Resets a forgotten password in two steps. sendSmsCodeClick posts the phone number. On a 10001
 * reply it stores the send time, starts a 60-second countdown on the button and registers a
 * receiver that copies the first six-digit run of an incoming SMS into the code field. submitClick
 * checks phone, code and the two password fields locally, then sends them with a PUT, and 10001
 * finishes the activity. The stored send time lets a reopened screen resume the remaining
 * countdown, and onDestroy unregisters the receiver only if it was registered.
 */
package ellerex.com.smartfactory.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ellerex.com.smartfactory.R;
import ellerex.com.smartfactory.constant.Global;
import ellerex.com.smartfactory.http.BaseHttpManager;
import ellerex.com.smartfactory.http.SmsCodeHttpManager;
import ellerex.com.smartfactory.http.PwdResetHttpManager;
import ellerex.com.smartfactory.utils.SPUtils;
import ellerex.com.smartfactory.utils.UITools;
import ellerex.com.smartfactory.view.CountDownButton;
import ellerex.com.smartfactory.view.TitleView;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

public class GetBackPwdActivity extends BaseActivity {

    private static final String SMS_RECEIVED_ACTION = "android.provider.Telephony.SMS_RECEIVED";

    /**
     * Holds the millis of the last successful send in SPUtils, so the cooldown outlives this
     * activity instance.
     */
    private static final String LAST_SEND_SMS_TIME_KEY = "sp_key_last_send_sms_time";

    @ViewInject(id = R.id.title_view)
    TitleView titleView;

    @ViewInject(id = R.id.phone_et)
    EditText phoneEditText;

    @ViewInject(id = R.id.sms_code_et)
    EditText smsCodeEditText;

    @ViewInject(id = R.id.count_down_btn)
    CountDownButton countDownButton;

    @ViewInject(id = R.id.new_pwd_et)
    EditText newPwdEditText;

    @ViewInject(id = R.id.new_pwd_et2)
    EditText newPwdEditText2;

    /**
     * Guards onDestroy, since unregistering a receiver that was never registered throws
     * IllegalArgumentException.
     */
    private boolean receiverRegistered = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_back_pwd);
        FinalActivity.initInjectedView(this);
        initView();

    }

    private void initView() {
        titleView.setLeftBtnVisible(true);
        titleView.setTitle("找回密码");

        countDownButton.setEnabled(false);

        long lastSendSMSTime = SPUtils.getInstance().getLong(LAST_SEND_SMS_TIME_KEY, 0);
        long currentTime = System.currentTimeMillis();
        // If the code was sent 15,400 ms ago, the countdown starts at 60 - 15 = 45 seconds,
        // because integer division drops the 400 ms. With no stored time the default is 0, the
        // difference is large and the button is simply enabled.
        if (currentTime - lastSendSMSTime < (60 * 1000)) {//1分钟
            countDownButton.startCountDown(60 - (int) ((currentTime - lastSendSMSTime) / 1000));
        } else {
            countDownButton.setEnabled(true);
        }
    }

    public void sendSmsCodeClick(View view) {
        String phone = phoneEditText.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            UITools.showToast(this, "请输入手机号");
        } else {
            // Only emptiness is checked here; the number's format is left to the server. A new
            // manager is built on every tap.
            SmsCodeHttpManager manager = new SmsCodeHttpManager(this, Global.SEND_SMS_CODE_URL, BaseHttpManager.DataType.JSON);
            manager.setCallback(new BaseHttpManager.HttpCallback<Integer>() {
                @Override
                public void onSuccess(Integer data) {
                    if (data != null && data.intValue() == 10001) {
                        //请求成功
                        UITools.showToast(GetBackPwdActivity.this, "短信验证码已发送");
                        // The time is saved only on success, so a failed send neither starts nor
                        // resumes the cooldown.
                        SPUtils.getInstance().setLong(LAST_SEND_SMS_TIME_KEY, System.currentTimeMillis());
                        registerSmsReceiver();
                        countDownButton.startCountDown(60);
                    } else {
                        //显示未注册手机
                        UITools.showToast(GetBackPwdActivity.this, "发送短信验证码失败，请确保手机号已注册工厂宝");
                    }
                }

                @Override
                public void onFailure(String errorMsg, int errorNO) {
                    Log.e("jdoe", "send sms error: " + errorMsg);
                    UITools.showToast(GetBackPwdActivity.this, "发送短信验证码失败，请确保手机号已注册工厂宝");
                }
            });

            AjaxParams params = new AjaxParams();
            params.put("mobile", phone);
            manager.request(params, BaseHttpManager.Method.POST);
        }
    }

    public void submitClick(View view) {
        String phone = phoneEditText.getText().toString();
        String smsCode = smsCodeEditText.getText().toString();
        String newPwd = newPwdEditText.getText().toString();
        String newPwd2 = newPwdEditText2.getText().toString();

        if (TextUtils.isEmpty(phone)) {
            UITools.showToast(this, "请输入手机号");
            return;
        }

        if (TextUtils.isEmpty(smsCode)) {
            UITools.showToast(this, "请输入短信验证码");
            return;
        }

        // isBlank rejects whitespace-only entries, but the length and equality checks below use
        // the raw text, spaces included.
        if (isBlank(newPwd) || isBlank(newPwd2)) {
            UITools.showToast(this, "密码不能为空");
            return;
        }

        // Either field shorter than 6 characters stops the submit. "abc12", at 5 characters, is
        // rejected.
        if (newPwd.length() < 6 || newPwd2.length() < 6) {
            UITools.showToast(this, "密码最短6位");
            return;
        }

        // equals is exact and case-sensitive, and it runs only after both fields pass the length
        // check.
        if (!newPwd.equals(newPwd2)) {
            UITools.showToast(this, "两次输入的密码不一样");
            return;
        }

        PwdResetHttpManager manager = new PwdResetHttpManager(this, Global.GET_BACK_PWD_URL, BaseHttpManager.DataType.JSON);
        manager.setCallback(new BaseHttpManager.HttpCallback<Integer>() {
            @Override
            public void onSuccess(Integer data) {
                if (data != null && data.intValue() == 10001) {
                    UITools.showToast(GetBackPwdActivity.this, "成功找回密码，请用新密码登录");
                    GetBackPwdActivity.this.finish();
                } else {
                    //提交失败
                    UITools.showToast(GetBackPwdActivity.this, "提交数据失败");
                }
            }

            @Override
            public void onFailure(String errorMsg, int errorNO) {
                //提交失败
                UITools.showToast(GetBackPwdActivity.this, "提交数据失败" + errorMsg);
            }
        });

        AjaxParams params = new AjaxParams();
        params.put("mobile", phone);
        params.put("code", smsCode);
        params.put("password", newPwd);
        // A reset uses PUT, while the SMS request uses POST.
        manager.request(params, BaseHttpManager.Method.PUT);

    }

    private boolean isBlank(String s) {
        // TextUtils.isEmpty accepts null, so s.trim() runs only on a non-null, non-empty string.
        return TextUtils.isEmpty(s) || TextUtils.isEmpty(s.trim());
    }

    private void registerSmsReceiver() {
        receiverRegistered = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction(SMS_RECEIVED_ACTION);
        registerReceiver(smsReceiver, filter);
    }

    // fills in the six-digit code from an incoming SMS
    private BroadcastReceiver smsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (SMS_RECEIVED_ACTION.equals(intent.getAction())) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    Object[] pdusObj = (Object[]) bundle.get("pdus");
                    // "pdus" holds one raw PDU byte array per message part, and each part is
                    // scanned on its own, so a later part with six digits overwrites an earlier
                    // match.
                    for (Object p : pdusObj) {
                        SmsMessage msg = SmsMessage.createFromPdu((byte[]) p);
                        String msgTxt = msg.getMessageBody();
                        Pattern pattern = Pattern.compile("\\d{6}");
                        Matcher matcher = pattern.matcher(msgTxt);
                        // find returns the first six consecutive digits, so a seven-digit run such
                        // as 4821937 fills in 482193.
                        if (matcher.find()) {
                            String smsCode = matcher.group();
                            smsCodeEditText.setText(smsCode);
                        }
                    }
                }

            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Registration happens only after a successful send, so the flag skips unregistering when
        // no code was ever sent.
        if (receiverRegistered)
            unregisterReceiver(smsReceiver);
    }
}
