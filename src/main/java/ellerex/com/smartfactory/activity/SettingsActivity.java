/*
 * Shows and edits the app's settings: chat notification switches, a machine alert switch, the
 * clock-in reminder, face sampling, password change, update check, sharing, version display and
 * logout. Each switch state lives in a boolean field that initView loads from SPUtils. A click on
 * a switch's menu row flips its field, and applySettings then redraws every check box, writes all
 * five switches back to SPUtils and pushes four of them into the chat SDK options. The reminder
 * and sampling hints are re-read from SPUtils on every onResume, and menuClick uses those fields
 * for its decisions.
 */
package ellerex.com.smartfactory.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;

import java.io.File;

import ellerex.com.smartfactory.BaseApplication;
import ellerex.com.smartfactory.R;
import ellerex.com.smartfactory.constant.Global;
import ellerex.com.smartfactory.utils.CheckUpgradeUtils;
import ellerex.com.smartfactory.utils.FileUtils;
import ellerex.com.smartfactory.utils.PhoneUtils;
import ellerex.com.smartfactory.utils.SPUtils;
import ellerex.com.smartfactory.utils.UITools;
import ellerex.com.smartfactory.view.MessageDialog;
import ellerex.com.smartfactory.view.ShareDialog;
import ellerex.com.smartfactory.view.TitleView;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class SettingsActivity extends BaseActivity {
    /**
     * Views are bound by FinalActivity.initInjectedView in onCreate. Entries with a click
     * attribute send taps to menuClick or logout by name, so those names must match the methods
     * below.
     */
    @ViewInject(id = R.id.title_view)
    TitleView titleView;
    @ViewInject(click = "menuClick", id = R.id.settings_feedback_menu)
    View feedbackMenu;
    @ViewInject(click = "menuClick", id = R.id.settings_share_menu)
    View shareMenu;
    @ViewInject(click = "menuClick", id = R.id.settings_update_menu)
    View updateMenu;
    @ViewInject(click = "menuClick", id = R.id.settings_rec_new_msg_menu)
    View recNewMsgMenu;
    /**
     * The check boxes have no click handler here; taps land on the surrounding menu rows, and
     * applySettings sets the boxes from the boolean fields.
     */
    @ViewInject(id = R.id.settings_rec_new_msg_cb)
    CheckBox recNewMsgCb;
    @ViewInject(click = "menuClick", id = R.id.settings_sound_menu)
    View soundMenu;
    @ViewInject(id = R.id.settings_sound_cb)
    CheckBox soundCb;
    @ViewInject(click = "menuClick", id = R.id.settings_vibrate_menu)
    View vibrateMenu;
    @ViewInject(id = R.id.settings_vibrate_cb)
    CheckBox vibrateCb;
    @ViewInject(click = "menuClick", id = R.id.settings_machine_alert_menu)
    View machineAlertMenu;
    @ViewInject(id = R.id.settings_machine_alert_cb)
    CheckBox machineAlertCb;
    @ViewInject(click = "menuClick", id = R.id.settings_voice_menu)
    View voiceMenu;
    @ViewInject(click = "menuClick", id = R.id.settings_record_faces)
    View recordFacesMenu;
    @ViewInject(click = "menuClick", id = R.id.settings_modify_pwd_menu)
    View modifyPwdMenu;
    @ViewInject(click = "menuClick", id = R.id.settings_alarm_menu)
    View alarmMenu;
    @ViewInject(id = R.id.alarm_hint_tv)
    TextView alarmHintTv;
    @ViewInject(id = R.id.sample_hint_tv)
    TextView sampleHintTv;
    @ViewInject(click = "logout", id = R.id.logout_btn)
    Button logoutBtn;
    @ViewInject(id = R.id.settings_voice_cb)
    CheckBox voiceCb;
    @ViewInject(id = R.id.version_tv)
    TextView versionTv;

    private MessageDialog logoutDialog; // 退出登录警告的dialog
    private ShareDialog shareDialog;

    /**
     * Chat SDK options object fetched in initView; applySettings writes into it, so it must be
     * assigned before the first applySettings call.
     */
    private EMChatOptions chatOptions;
    /**
     * Master switch. When it is false, applySettings shows sound and vibrate unchecked and
     * disables their rows without changing notifyBySound or notifyByVibrate.
     */
    private boolean notifyBySoundAndVibrate;
    private boolean notifyBySound;
    private boolean notifyByVibrate;
    private boolean useSpeaker;
    /**
     * Persisted under TurnOnMachineAlert but not passed to the chat options.
     */
    private boolean machineAlertOn;
    /**
     * Copies of the stored should_alarm and had_samples flags, refreshed in onResume;
     * showAlarmDialog and the face sampling case read them.
     */
    private boolean shouldAlarm;
    private boolean hadSamples;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Injection runs after setContentView so the annotated ids can be found, and before
        // initView, which uses the views.
        FinalActivity.initInjectedView(this);
        initView();
    }

    private void initView() {
        titleView.setLeftBtnVisible(true);
        titleView.setTitle("设置");

        // Fetched before the applySettings call at the end of the loading block, which writes into
        // it.
        chatOptions = EMChatManager.getInstance().getChatOptions();

        // Each switch defaults to true when it has never been saved.
        notifyBySoundAndVibrate = SPUtils.getInstance().getBoolean("NotifyBySoundAndVibrate", true);
        if (notifyBySoundAndVibrate) {
            recNewMsgCb.setChecked(true);
        } else {
            recNewMsgCb.setChecked(false);
        }
        notifyBySound = SPUtils.getInstance().getBoolean("NotifyBySound", true);
        if (notifyBySound) {
            soundCb.setChecked(true);
        } else {
            soundCb.setChecked(false);
        }
        notifyByVibrate = SPUtils.getInstance().getBoolean("NotifyByVibrate", true);
        if (notifyByVibrate) {
            vibrateCb.setChecked(true);
        } else {
            vibrateCb.setChecked(false);
        }
        useSpeaker = SPUtils.getInstance().getBoolean("UseSpeaker", true);
        if (useSpeaker) {
            voiceCb.setChecked(true);
        } else {
            voiceCb.setChecked(false);
        }
        machineAlertOn = SPUtils.getInstance().getBoolean("TurnOnMachineAlert", true);
        if (machineAlertOn) {
            machineAlertCb.setChecked(true);
        } else {
            machineAlertCb.setChecked(false);
        }
        // Redraws the boxes from the loaded values and also writes them back to SPUtils and the
        // chat options. Opening the screen alone therefore re-applies the saved choices, or the
        // true defaults, to the chat SDK.
        applySettings();

        logoutDialog = new MessageDialog(this);
        logoutDialog.setTitle("提示");
        logoutDialog.setContent("确定要退出当前的账号吗？");
        logoutDialog.setCancelable(true);
        logoutDialog.setListener(new MessageDialog.OkCancelListener() {
            @Override
            public void onOk() {
                // Test mode is switched off before Global reloads its URLs. The login screen is
                // started first and BaseApplication.logout runs after it.
                Global.isCurrentInTestMode = false;
                Global.reloadUrls();
                startActivity(new Intent(SettingsActivity.this, LoginActivity.class));
                BaseApplication.getInstance().logout();
            }

            @Override
            public void onCancel() {
            }
        });
        shareDialog = new ShareDialog(this, R.style.MyDialogTheme);
        shareDialog.setListener(new ShareDialog.ShareDialogListener() {
            @Override
            public void onOkClick() {

            }

            @Override
            public void onCancelClick() {

            }
        });

        /** 显示当前版本号 */
        try {
            PackageManager packageManager = getPackageManager();
            // Flag 0 requests basic package info only. If the lookup throws, the version text
            // keeps whatever the layout set.
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            String versionName = packageInfo.versionName;
            versionTv.setText("工厂宝v" + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both hints are re-read on every resume, so values stored while another screen was in
        // front appear on return, and hadSamples and shouldAlarm are current before any click.
        refreshSampleState();
        refreshAlarmState();
    }

    private void refreshSampleState() {
        hadSamples = SPUtils.getInstance().getBoolean("had_samples", false);
        if (hadSamples) {
            sampleHintTv.setText("已采样");
            sampleHintTv.setBackgroundResource(R.drawable.ching_btn_normal_shape);
        } else {
            sampleHintTv.setText("未采样");
            sampleHintTv.setBackgroundResource(R.drawable.orange_btn_normal_shape);
        }
    }

    private void refreshAlarmState() {
        shouldAlarm = SPUtils.getInstance().getBoolean("should_alarm", true);
        if (shouldAlarm) {
            alarmHintTv.setText("已开启");
            alarmHintTv.setBackgroundResource(R.drawable.ching_btn_normal_shape);
        } else {
            alarmHintTv.setText("未开启");
            alarmHintTv.setBackgroundResource(R.drawable.orange_btn_normal_shape);
        }
    }

    /**
     * Dispatches clicks on the settings rows; ids without a case are ignored. Each of the five
     * switch cases flips one field and calls applySettings, which saves and applies everything at
     * once. For example, with notifyBySoundAndVibrate true and notifyBySound true, tapping the
     * sound row sets notifyBySound to false, unchecks soundCb, saves NotifyBySound as false and
     * calls setNoticeBySound(false).
     */
    public void menuClick(View v) {
        switch (v.getId()) {
            case R.id.settings_rec_new_msg_menu: // 接收新消息提醒
                notifyBySoundAndVibrate = !notifyBySoundAndVibrate;
                applySettings();
                break;
            case R.id.settings_sound_menu: // 声音提醒
                notifyBySound = !notifyBySound;
                applySettings();
                break;
            case R.id.settings_vibrate_menu: // 震动提醒
                notifyByVibrate = !notifyByVibrate;
                applySettings();
                break;
            case R.id.settings_machine_alert_menu: // 机器提醒
                machineAlertOn = !machineAlertOn;
                applySettings();
                break;
            case R.id.settings_voice_menu: // 扬声器播放语音
                useSpeaker = !useSpeaker;
                applySettings();
                break;
            case R.id.settings_alarm_menu:  // 打卡提示设置
                showAlarmDialog();
                break;
            case R.id.settings_record_faces: // 人脸采样
                // hadSamples comes from the last onResume. Sampling opens only when no sample
                // exists yet and a front camera is present; otherwise a toast gives the reason.
                if (hadSamples) {
                    UITools.showToast(SettingsActivity.this, "已采样，不需要重复采样");
                    return;
                }
                if (PhoneUtils.hasFrontCamera()) {
                    startActivity(new Intent(SettingsActivity.this, SamplingFacesActivity2.class));
                } else {
                    UITools.showToast(SettingsActivity.this, "没有前置摄像头，无法采样");
                    return;
                }
                break;
            case R.id.settings_feedback_menu: // 意见反馈
                startActivity(new Intent(SettingsActivity.this, FeedbackActivity.class));
                break;
            case R.id.settings_modify_pwd_menu: // 修改密码
                // Blocked only when test mode is on and the stored phone number equals this fixed
                // value. A missing number reads as the empty string, so the check passes.
                if (Global.isCurrentInTestMode && "13800000000".equals(SPUtils.getInstance().getString("phone_number", ""))) {
                    UITools.showToast(SettingsActivity.this, "测试账号无法修改密码");
                    return;
                }
                startActivity(new Intent(SettingsActivity.this, ModifyPwdActivity.class));
                break;
            case R.id.settings_update_menu: // 检查更新
                checkUpgrade();
                break;
            case R.id.settings_share_menu: // 分享
                showShareDialog();
                break;
        }
    }

    /**
     * Turning the reminder off needs confirmation; turning it on does not. The branch depends on
     * shouldAlarm as last read by refreshAlarmState. Either branch stores the new value and calls
     * refreshAlarmState, so the field and the hint stay in step with SPUtils. The dialog is built
     * on every call but shown only in the off case.
     */
    private void showAlarmDialog() { // 打卡提醒设置
        MessageDialog msgDialog = new MessageDialog(SettingsActivity.this);
        msgDialog.setCancelable(true);
        msgDialog.setContent("确定要关闭打卡提醒吗？关闭后无法在上班前提醒打卡。");
        msgDialog.setListener(new MessageDialog.OkCancelListener() {
            @Override
            public void onOk() {
                SPUtils.getInstance().setBoolean("should_alarm", false);
                refreshAlarmState();
                UITools.showToast(SettingsActivity.this, "打卡提醒已关闭");
            }

            @Override
            public void onCancel() {

            }
        });
        if (shouldAlarm) {
            msgDialog.showDialog();
        } else {
            SPUtils.getInstance().setBoolean("should_alarm", true);
            refreshAlarmState();
            UITools.showToast(SettingsActivity.this, "打卡提醒已开启");
        }
    }

    /**
     * Builds a OnekeyShare request with fixed title, text, image and links, and opens the share UI
     * from this activity.
     */
    private void showShareDialog() {
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();

        // 标题
        oks.setTitle("智慧工厂");
        // 标题的网络链接
        oks.setTitleUrl("http://www.app-site.example/");
        // 分享文本
        oks.setText("Hello，我正在使用智慧工厂APP，一键完成打卡，还能自由聊天，随时随地查看工资单，快来使用吧~");
        // 分享图片
        String imagePath = FileUtils.getAppDataDir() + File.separator + "share.jpg";
        oks.setImagePath(imagePath);
        oks.setUrl("http://www.app-site.example/");
        // 分享此内容的网站名称
        oks.setSite(getString(R.string.app_name));
        // 分享此内容的网站地址
        oks.setSiteUrl("http://www.app-site.example/");
        // 启动分享GUI
        oks.show(this);
    }

    /**
     * 1.设置界面上的CheckBox状态
     * 2.存储设置
     * 3.应用到聊天设置
     */
    private void applySettings() {
        // Order matters here. The four boxes are first set from their fields, and then the master
        // switch branch may override sound and vibrate to unchecked. Swapping these steps would
        // show checked boxes while notifications are off.
        soundCb.setChecked(notifyBySound);
        vibrateCb.setChecked(notifyByVibrate);
        voiceCb.setChecked(useSpeaker);
        machineAlertCb.setChecked(machineAlertOn);

        // 接收消息设置
        if (notifyBySoundAndVibrate) {
            recNewMsgCb.setChecked(true);
            soundMenu.setEnabled(true);
            vibrateMenu.setEnabled(true);
        } else {
            recNewMsgCb.setChecked(false);
            soundCb.setChecked(false);
            vibrateCb.setChecked(false);
            soundMenu.setEnabled(false);
            vibrateMenu.setEnabled(false);
        }

        // 存储到SP中
        SPUtils.getInstance().setBoolean("NotifyBySoundAndVibrate", notifyBySoundAndVibrate);
        SPUtils.getInstance().setBoolean("NotifyBySound", notifyBySound);
        SPUtils.getInstance().setBoolean("NotifyByVibrate", notifyByVibrate);
        SPUtils.getInstance().setBoolean("UseSpeaker", useSpeaker);
        SPUtils.getInstance().setBoolean("TurnOnMachineAlert", machineAlertOn);

        // 应用到聊天设置
        chatOptions.setNotificationEnable(notifyBySoundAndVibrate);
        chatOptions.setNoticeBySound(notifyBySound);
        chatOptions.setNoticedByVibrate(notifyByVibrate);
        chatOptions.setUseSpeaker(useSpeaker);
    }

    private void checkUpgrade() {
        CheckUpgradeUtils checkUpgradeUtils = new CheckUpgradeUtils(this);
        checkUpgradeUtils.checkUpgrade(true);
    }

    /**
     * Bound to the logout button through its click attribute. It only shows the confirmation; the
     * logout itself runs in the dialog's onOk.
     */
    public void logout(View view) {
        logoutDialog.showDialog();
    }
}
