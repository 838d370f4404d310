/*
 * Signs a user in, either with the phone number and password typed on screen or as a visitor on a
 * fixed trial account, and then opens the main screen. A click reaches submitLogin, which checks
 * the fields and posts them through authRequest. On success the callback stores the tokens and
 * account data in SPUtils, sets the JPush alias and signs in to Easemob. When Easemob succeeds,
 * the chat credentials and has_login are saved, MainActivity starts and this screen finishes.
 * Global.isCurrentInTestMode decides both the server URLs and the alias prefix, and loadingDialog
 * stays up from submission until a failure path or an Easemob callback dismisses it.
 */
package ellerex.com.smartfactory.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;

import java.util.Set;

import ellerex.com.smartfactory.R;
import ellerex.com.smartfactory.constant.Global;
import ellerex.com.smartfactory.http.BaseHttpManager;
import ellerex.com.smartfactory.http.LoginManager;
import ellerex.com.smartfactory.model.LoginReturnBean;
import ellerex.com.smartfactory.utils.SPUtils;
import ellerex.com.smartfactory.utils.TimeUtils;
import ellerex.com.smartfactory.utils.UITools;
import ellerex.com.smartfactory.view.LoadingDialog;
import ellerex.com.smartfactory.view.MessageDialog;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

/**
 * 登录模块
 */
public class LoginActivity extends BaseActivity {
    /**
     * These fields are filled by FinalActivity.initInjectedView in onCreate, and the click
     * attribute routes login_btn presses to btnClick by method name.
     */
    @ViewInject(id = R.id.phone_et)
    EditText phoneEt;
    @ViewInject(id = R.id.pwd_et)
    EditText pwdEt;
    @ViewInject(id = R.id.login_btn, click = "btnClick")
    Button loginBtn;

    /**
     * Created in initViews, so it exists before any request callback can dismiss it.
     */
    private LoadingDialog loadingDialog;

    /**
     * Confirmation shown before a visitor sign-in; only its OK button starts loginTestAccount.
     */
    private MessageDialog tipDialog;
    /**
     * 授权用的请求
     */
    private LoginManager authRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Must run before initViews, which reads phoneEt; otherwise the injected views are still
        // null.
        FinalActivity.initInjectedView(this);

        initViews();
        setupAuthRequest();
    }

    private void initViews() {
        // Prefills the number saved by the last successful sign-in; both branches below leave the
        // field empty when nothing was stored.
        String phone = SPUtils.getInstance().getString("phone_number", "");
        if (TextUtils.isEmpty(phone)) {
            phoneEt.setText("");
        } else {
            phoneEt.setText(phone);
        }

        loadingDialog = new LoadingDialog(this, R.style.MyDialogTheme);
        loadingDialog.setMessage("登录中...");
        loadingDialog.setCancelable(false);

        tipDialog = new MessageDialog(this);
        tipDialog.setTitle("提示");
        tipDialog.setCancelable(true);
        tipDialog.setContent("即将以访客身份登录工厂宝，试用身份无法打卡，无法使用全部功能");
        // Cancel only closes the dialog; the trial request is sent from onOk alone.
        tipDialog.setListener(new MessageDialog.OkCancelListener() {
            @Override
            public void onOk() {
                loginTestAccount();
            }

            @Override
            public void onCancel() {
            }
        });
    }

    private void setupAuthRequest() {
        authRequest = new LoginManager(this, Global.AUTHORIZATION_URL, BaseHttpManager.DataType.JSON);
        // No token is attached, since the user has none before this request succeeds.
        authRequest.setNeedToken(false);
        authRequest.setCallback(new BaseHttpManager.HttpCallback<LoginReturnBean>() {
            @Override
            public void onSuccess(LoginReturnBean bean) {
                // A null bean is handled like a network failure: generic toast and dialog
                // dismissed.
                if (bean != null) {
                    //保存一些跟账号登录相关的信息
                    SPUtils.getInstance().setString("phone_number", phoneEt.getText().toString());

                    SPUtils.getInstance().setString("access_token", bean.getAccess_token());
                    SPUtils.getInstance().setLong("expires", bean.getExpires());
                    // The log below reads back access_token_expire_time, defaulting to 0 if that
                    // key was never written.
                    SPUtils.getInstance().saveAccessTokenExpireTime(bean.getExpires());
                    Log.e("yubo", "登录，记录了AccessToken过期的时间为：" +
                            TimeUtils.getFormatedTime("yyyy/MM/dd HH:mm:ss", SPUtils.getInstance().getLong("access_token_expire_time", 0L)));

                    SPUtils.getInstance().setString("refresh_token", bean.getRefresh_token());
                    SPUtils.getInstance().setLong("refresh_expires", bean.getRefresh_expires());
                    SPUtils.getInstance().saveRefreshTokenExpireTime(bean.getRefresh_expires());
                    Log.e("yubo", "登录，记录了RefreshToken过期的时间为：" +
                            TimeUtils.getFormatedTime("yyyy/MM/dd HH:mm:ss", SPUtils.getInstance().getLong("refresh_token_expire_time", 0L)));

                    SPUtils.getInstance().setInt("user_id", bean.getUser_id());
                    SPUtils.getInstance().setBoolean("had_samples", bean.isHad_samples());
                    SPUtils.getInstance().setString("company_alias", bean.getCompany_alias());

                    // The alias is set before the chat sign-in, so it stays registered even if
                    // Easemob later fails.
                    setJPushAlias(bean.getUser_id());

                    Log.e("yubo", "hx username = " + bean.getEasemob_username());
                    // The loading dialog is not dismissed here; the Easemob callbacks close it.
                    loginEasemob(bean.getEasemob_username(), bean.getEasemob_password());
                } else {
                    UITools.showToast(LoginActivity.this, "登录失败");
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onFailure(String errorMsg, int errorNO) {
                // Every server error gives the same generic toast; errorMsg and errorNO are not
                // shown to the user.
                UITools.showToast(LoginActivity.this, "登录失败");
                loadingDialog.dismiss();
            }
        });
    }

    private void setJPushAlias(int userId) {
        Log.e("yubo", "set jpush alias, user id = " + userId);
        String alias;
        // For user id 42 this gives "test_42" after a trial sign-in and "prod_42" otherwise.
        if (Global.isCurrentInTestMode) {
            alias = "test_" + userId;
        } else {
            alias = "prod_" + userId;
        }
        // The result is only logged; a failed alias does not stop the sign-in.
        JPushInterface.setAlias(LoginActivity.this, alias, new TagAliasCallback() {
            @Override
            public void gotResult(int code, String alias, Set<String> tags) {
                Log.e("yubo", String.format("set jpush alias result: code = %d, msg = %s", code, alias));
            }
        });
    }

    private void loginEasemob(final String username, final String password) {
        //环信登录
        EMChatManager.getInstance().login(username, password, new EMCallBack() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                    }
                });

                //缓存环信帐号
                SPUtils.getInstance().setString("chat_nick", username);
                SPUtils.getInstance().setString("chat_pwd", password);

                // Written only after the chat credentials are cached, so has_login marks a sign-in
                // that finished both steps.
                SPUtils.getInstance().setBoolean("has_login", true);

                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                startActivity(intent);
                // Finishing removes the login screen from the back stack, so Back from
                // MainActivity does not return here.
                finish();
            }

            @Override
            public void onError(int code, String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        UITools.showToast(LoginActivity.this, "登录失败");
                    }
                });
                // On error nothing is saved to SPUtils under chat_nick, chat_pwd or has_login, and
                // the user stays on this screen.
                Log.e("yubo", "HX login error, " + message);
            }

            @Override
            public void onProgress(int i, String s) {
            }
        });
    }

    /**
     * 提交登录
     */
    private void submitLogin() {
        String phone = phoneEt.getText().toString();
        String pwd = pwdEt.getText().toString();

        // Checks run in order and stop at the first problem; only the length is checked, so a
        // 10-digit entry such as 1380000000 gets the length message and 11 letters would pass.
        if (TextUtils.isEmpty(phone)) {
            UITools.showToast(this, "手机号不能为空");
        } else if (phone.length() != 11) {
            UITools.showToast(this, "手机号长度有误");
        } else if (TextUtils.isEmpty(pwd)) {
            UITools.showToast(this, "密码不能为空");
        } else {
            // A sign-in with phone and password is never the trial, even after a visitor sign-in failed.
            Global.isCurrentInTestMode = false;
            // The URLs are rebuilt before AUTHORIZATION_URL is read, so setUrl picks up the
            // production address after a trial session.
            Global.reloadUrls();
            authRequest.setUrl(Global.AUTHORIZATION_URL);
            AjaxParams params = new AjaxParams();
            params.put("mobile", phone);
            params.put("password", pwd);
            authRequest.request(params, BaseHttpManager.Method.POST);
            // The dialog is not cancelable, so it stays up until onFailure, an empty answer or the
            // Easemob callbacks dismiss it.
            loadingDialog.showWithAnimation();
        }
    }


    /**
     * Only login_btn is handled; other view ids fall through with no effect.
     */
    public void btnClick(View view) {
        switch (view.getId()) {
            case R.id.login_btn:
                submitLogin();
                break;
        }
    }


    /**
     * 跳转到用户使用协议
     */
    public void showUserAgreement(View v) {
        // The agreement page address comes from Global.userAgreementUrl and is passed under the
        // page_url extra.
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("page_url", Global.userAgreementUrl);
        intent.putExtra("overrideMode", false);
        startActivity(intent);
    }

    /**
     * 试用模式
     */
    public void tryout(View view) {
        // Shows the visitor warning; the trial sign-in starts only when the user confirms.
        tipDialog.showDialog();
    }

    /**
     * 登录测试用的账号，登录后无法打卡
     */
    private void loginTestAccount() {
        // The flag is set before the request so that it goes to the test server, and setJPushAlias,
        // called after a successful login, picks the "test_" prefix for this session.
        Global.isCurrentInTestMode = true;
        Global.reloadUrls();
        authRequest.setUrl(Global.AUTHORIZATION_URL);
        // The success callback stores phone_number from this field, and the main screen and
        // settings recognise the test account by it.
        phoneEt.setText("13800000000");
        // The request then follows the same success path as a normal sign-in, including the JPush
        // alias and the Easemob login.
        AjaxParams params = new AjaxParams();
        params.put("mobile", "13800000000");
        params.put("password", "TEST_ACCOUNT_PASSWORD");
        authRequest.request(params, BaseHttpManager.Method.POST);
        loadingDialog.showWithAnimation();
    }

    public void forgetPasswordClick(View view) {
        Intent intent = new Intent(LoginActivity.this, GetBackPwdActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // JPush is told when this screen resumes, paired with the onPause call below.
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }
}
