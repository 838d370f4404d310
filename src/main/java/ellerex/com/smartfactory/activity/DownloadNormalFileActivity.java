/*
 * Downloads the file attached to a chat message passed in as a Parcelable extra, showing a
 * spinning image and a percentage while it runs, then opens the saved file or reports failure.
 * startDownload reads the message body's remote and local paths and hands them to
 * EMChatManager.downloadFile. Each callback moves to the main thread before touching views. The
 * screen closes itself whenever the download ends: when the message is missing, on success, when
 * the file is missing after success, and on error.
 */
package ellerex.com.smartfactory.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.FileMessageBody;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import ellerex.com.smartfactory.R;
import ellerex.com.smartfactory.utils.FileUtils;
import ellerex.com.smartfactory.utils.UITools;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 下载普通文件的Activity
 */
public class DownloadNormalFileActivity extends BaseActivity {
    @ViewInject(id = R.id.progress_tv)
    TextView progressText;

    @ViewInject(id = R.id.loading_image)
    ImageView loadingImage;

    private Animation loadingAnimation;
    private EMMessage message;
    private File localFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_normal_file);
        FinalActivity.initInjectedView(this);
        startDownload();
    }

    private void startDownload() {
        message = getIntent().getParcelableExtra("EMMessage");
        // Without a message there is nothing to download, so the screen toasts and closes at once;
        // return keeps the rest from running.
        if (message == null) {
            UITools.showToast(DownloadNormalFileActivity.this, "下载文件失败");
            finish();
            return;
        }
        FileMessageBody messageBody = (FileMessageBody) message.getBody();
        // Kept in a field so the success and error callbacks check and delete the same file.
        localFile = new File(messageBody.getLocalUrl());
        Map<String, String> maps = new HashMap<String, String>();
        // The share-secret header is sent only when the body carries a non-empty secret.
        if (!TextUtils.isEmpty(messageBody.getSecret())) {
            maps.put("share-secret", messageBody.getSecret());
        }

        //显示加载中View

        loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.loading_img_rotate_anim);
        // A linear interpolator keeps the rotation at a constant speed instead of easing on each
        // turn.
        loadingAnimation.setInterpolator(new LinearInterpolator());
        loadingImage.startAnimation(loadingAnimation);

        EMChatManager.getInstance().downloadFile(messageBody.getRemoteUrl(), messageBody.getLocalUrl(), maps, new EMCallBack() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        // The file is opened only if it is on disk after success is reported; the
                        // screen finishes either way.
                        if (localFile != null && localFile.exists()) {
                            //打开本地文件
                            FileUtils.openFile(DownloadNormalFileActivity.this, localFile);
                        } else {
                            UITools.showToast(DownloadNormalFileActivity.this, "下载文件失败");
                        }
                        finish();
                    }
                });
            }

            @Override
            public void onProgress(final int progress, String status) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Example: progress 42 is shown as "42%".
                        progressText.setText(progress + "%");
                    }
                });
            }

            @Override
            public void onError(int code, String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Removes any partial file that was written before the failure toast is
                        // shown.
                        if (localFile != null && localFile.exists()) {
                            localFile.delete();
                        }
                        UITools.showToast(DownloadNormalFileActivity.this, "下载文件失败");
                        finish();
                    }
                });
            }
        });
    }
}
