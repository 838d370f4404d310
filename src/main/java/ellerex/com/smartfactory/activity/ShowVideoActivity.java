/*
 * Plays a chat video described by the localPath, secret and remotePath intent extras. An existing
 * local file goes straight to an external player. Otherwise the file is downloaded through
 * EMChatManager, with a share-secret header when a secret is given, while a spinning image and a
 * percentage show progress, and is then played. The activity finishes after handing off the video,
 * after a failed download, or when there is no usable remote path.
 */
package ellerex.com.smartfactory.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.util.PathUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import ellerex.com.smartfactory.R;
import ellerex.com.smartfactory.utils.UITools;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class ShowVideoActivity extends BaseActivity {
    @ViewInject(id = R.id.download_linear)
    LinearLayout downloadLinear;
    @ViewInject(id = R.id.loading_image)
    ImageView loadingImage;
    @ViewInject(id = R.id.progress_tv)
    TextView progressTv;

    private Animation loadingAnim;
    /**
     * May be empty in the extras; downloadVideo then derives it from the remote path. The download
     * callbacks read this field.
     */
    private String localPath; // 本地路径
    private String secret; // 下载所需的share-secret
    private String remotePath; // 远程路径

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_video);
        FinalActivity.initInjectedView(this);
        loadVideo();
    }

    private void loadVideo() {
        localPath = getIntent().getStringExtra("localPath");
        secret = getIntent().getStringExtra("secret");
        remotePath = getIntent().getStringExtra("remotePath");

        if (!TextUtils.isEmpty(localPath)) {
            File videoFile = new File(localPath);
            if (videoFile.exists()) { // 判断文件存在，则播放视频
                playLocalVideo(videoFile.getAbsolutePath());
            } else { // 本地视频已删除，则从网络上下载播放
                startDownload(remotePath, secret);
            }
        } else { // 本地地址未传入，则从网络上下载播放
            startDownload(remotePath, secret);
        }
    }

    private void startDownload(String remotePath, String secret) {
        // The literal text "null" is rejected as well as an empty value, so a remote path stored
        // as that string ends the screen with a toast.
        if (!TextUtils.isEmpty(remotePath) && !"null".equals(remotePath)) {
            // The animation is created here because downloadVideo starts it on loadingImage and
            // has no other source for it.
            loadingAnim = AnimationUtils.loadAnimation(this, R.anim.loading_img_rotate_anim);
            loadingAnim.setInterpolator(new LinearInterpolator());
            Map<String, String> maps = new HashMap<>();
            if (!TextUtils.isEmpty(secret)) {
                maps.put("share-secret", secret);
            }
            downloadVideo(remotePath, maps);
        } else {
            UITools.showToast(ShowVideoActivity.this, "无法播放该视频");
            finish();
        }
    }

    /**
     *下载视频
     *@param remotePath 视频的远程路径
     *@param header 请求头
     */
    private void downloadVideo(String remotePath, Map<String, String> header) {
        // A passed-in localPath whose file was deleted is reused as the download target; only an
        // empty one is derived through getLocalPath.
        if (TextUtils.isEmpty(localPath)) {
            localPath = getLocalPath(remotePath);
        }
        File file = new File(localPath);
        // Checked again because a derived path may already hold a file from an earlier download,
        // which is then played without downloading.
        if (file.exists()) {
            playLocalVideo(localPath);
        } else {
            downloadLinear.setVisibility(View.VISIBLE);
            loadingImage.startAnimation(loadingAnim);
            EMCallBack callback = new EMCallBack() {

                @Override
                public void onSuccess() {
                    // Callbacks go through runOnUiThread because they touch views and start an
                    // activity. The progress text is reset before playLocalVideo finishes this
                    // screen.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // 隐藏下载进度条
                            downloadLinear.setVisibility(View.GONE);
                            // 刷新进度显示
                            progressTv.setText("0%");

                            // 播放文件
                            playLocalVideo(localPath);
                        }
                    });
                }

                @Override
                public void onProgress(final int progress, String status) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            progressTv.setText(progress + "%");
                        }
                    });
                }

                @Override
                public void onError(int error, String msg) {
                    // 删除下载失败的文件
                    File file = new File(localPath);
                    if (file.exists()) {
                        file.delete();
                    }
                    runOnUiThread(new Runnable() {
                        public void run() {
                            UITools.showToast(ShowVideoActivity.this, "下载视频失败");
                            finish();
                        }
                    });
                }
            };
            EMChatManager.getInstance().downloadFile(remotePath, localPath, header, callback);
        }
    }

    /**
     *播放本地视频
     *@param localPath 本地视屏地址
     */
    private void playLocalVideo(String localPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The MIME type is always video/mp4, and the file URI goes to whichever app handles
        // ACTION_VIEW. finish follows so that returning from the player does not land on this
        // empty screen.
        intent.setDataAndType(Uri.fromFile(new File(localPath)), "video/mp4");
        startActivity(intent);
        finish();
    }

    /**
     *根据网络相对路径获取本地绝对路径
     *@param remoteUrl 相对路径
     *@return 绝对路径
     */
    public String getLocalPath(String remoteUrl) {
        String localPath;
        if (remoteUrl.contains("/")) {
            localPath = PathUtil.getInstance().getVideoPath().getAbsolutePath() + "/"
                    + remoteUrl.substring(remoteUrl.lastIndexOf("/") + 1) + ".mp4";
        } else {
            localPath = PathUtil.getInstance().getVideoPath().getAbsolutePath() + "/"
                    + remoteUrl + ".mp4";
        }
        return localPath;
    }
}
