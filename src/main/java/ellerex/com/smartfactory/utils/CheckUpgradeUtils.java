/*
 * Asks the server whether a newer build of this app exists and, if so, asks the user and opens a
 * download dialog. The constructor reads the package name, current version code and stored access
 * token once, and prepares an UpgradeManager with a bearer header. checkUpgrade empties the
 * upgrade directory, sets progress display and callback, then sends a GET carrying the package
 * name. isCheckingUpgrade is set when the request is sent and cleared in either callback, so a
 * second request is skipped while one is pending. needLoadingDialog also decides whether the
 * up-to-date toast appears.
 */
package ellerex.com.smartfactory.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

import ellerex.com.smartfactory.constant.Global;
import ellerex.com.smartfactory.http.BaseHttpManager;
import ellerex.com.smartfactory.http.UpgradeManager;
import ellerex.com.smartfactory.model.UpgradeDataBean;
import ellerex.com.smartfactory.view.DownloadDialog;
import ellerex.com.smartfactory.view.MessageDialog;

import net.tsz.afinal.http.AjaxParams;

/**
 * Description : 检查升级类
 */

public class CheckUpgradeUtils {
    private Context context;
    private UpgradeManager checkUpgradeHttpManager;
    private String accessToken;
    private String packageName;
    private int currentVersionCode;
    private String url;
    private boolean isCheckingUpgrade = false;

    public CheckUpgradeUtils(Context context) {
        this.context = context;
        url = Global.UPGRADE_URL;
        packageName = context.getPackageName();
        currentVersionCode = PhoneUtils.getVersionCode(context);
        // The token is read once here, so a token stored later is not seen by this instance.
        accessToken = SPUtils.getInstance().getString("access_token", "");
        checkUpgradeHttpManager = new UpgradeManager(context, url, BaseHttpManager.DataType.JSON);
        checkUpgradeHttpManager.addHeader("Authorization", "Bearer " + accessToken);
    }

    public void checkUpgrade(final boolean needLoadingDialog) {
        // Files from earlier downloads are deleted before every check, whether or not a request is
        // then sent.
        clearUpgradeDir();
        if (needLoadingDialog) {
            checkUpgradeHttpManager.setShowProgress(true);
            checkUpgradeHttpManager.setProgressMessage("正在检查更新...");
        } else {
            checkUpgradeHttpManager.setShowProgress(false);
        }
        checkUpgradeHttpManager.setCallback(new BaseHttpManager.HttpCallback<UpgradeDataBean>() {
            @Override
            public void onSuccess(UpgradeDataBean upgradeDataBean) {
                isCheckingUpgrade = false;
                if (upgradeDataBean != null) {
                    int lastestVersionCode = upgradeDataBean.getVersion_code();
                    final String upgradeUrl = upgradeDataBean.getUpgrade_file_path();
                    // If the current code is 12, the server reports 13 and the URL is not empty,
                    // the dialog is shown. Equal codes give only the toast, and a current code of
                    // -1 never prompts.
                    if (currentVersionCode != -1 &&
                            currentVersionCode < lastestVersionCode &&
                            !TextUtils.isEmpty(upgradeUrl)) {
                        showUpgradeDialog(upgradeUrl, needLoadingDialog);
                    } else {
                        if (needLoadingDialog) {
                            UITools.showToast(context, "当前已是最新版本");
                        }
                    }
                }
            }

            @Override
            public void onFailure(String errorMsg, int errorNO) {
                Log.e("jdoe", "check upgrade error, msg = " + errorMsg);
                isCheckingUpgrade = false;
                // On failure the user sees the same up-to-date toast as when there is no update,
                // and only when a loading dialog was asked for.
                if (needLoadingDialog) {
                    UITools.showToast(context, "当前已是最新版本");
                }
            }
        });
        if (!isCheckingUpgrade) {
            AjaxParams ajaxParams = new AjaxParams();
            ajaxParams.put("package", packageName);
            checkUpgradeHttpManager.request(ajaxParams, BaseHttpManager.Method.GET);
            // The flag is set only after request has been called, and the callbacks above clear it
            // again.
            isCheckingUpgrade = true;
        }
    }

    private void clearUpgradeDir() {
        File upgradeDir = new File(FileUtils.getUpgradeFileDir());
        // Only the directory's direct entries are deleted; File.delete does not remove a non-empty
        // subdirectory, so one would be left in place.
        if (upgradeDir != null && upgradeDir.exists() && upgradeDir.isDirectory()) {
            File[] children = upgradeDir.listFiles();
            if (children != null && children.length > 0) {
                for (File f : children) {
                    if (f != null && f.exists()) {
                        f.delete();
                    }
                }
            }
        }
    }

    private void showUpgradeDialog(final String url, boolean needLoadingDialog) {
        MessageDialog msgDialog = new MessageDialog(context);
        msgDialog.setContent("发现新版本，是否立即升级？");
        // The dialog cannot be dismissed by back or outside touch, so the user must pick ok or
        // cancel, and cancel does nothing.
        msgDialog.setCancelable(false);
        msgDialog.setListener(new MessageDialog.OkCancelListener() {
            @Override
            public void onOk() {
                // Ok opens a DownloadDialog with the server's upgrade file path.
                DownloadDialog downloadDialog = new DownloadDialog(context, url);
                downloadDialog.show();
                Log.e("jdoe", "show download dialog");
            }

            @Override
            public void onCancel() {

            }
        });
        msgDialog.showDialog();
        Log.e("jdoe", "show dialog");
    }
}
