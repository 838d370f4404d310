/*
 * Lets the user change their avatar, WeChat ID, QQ number and region, starting from the user info
 * cached under the saved chat nick. The three text fields are edited through one shared input
 * dialog, and editType picks which field the dialog fills. The avatar goes from camera or gallery
 * into a square crop, and avatarChanged is set only when the crop returns. Submitting with a new
 * avatar first POSTs the cropped file, and that upload's success callback sends the PUT of the
 * text fields with the returned path; without a new avatar the PUT is sent directly. A successful
 * PUT writes the shown values back to the cache, broadcasts a refresh and finishes.
 */
package ellerex.com.smartfactory.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileNotFoundException;

import ellerex.com.smartfactory.R;
import ellerex.com.smartfactory.constant.Global;
import ellerex.com.smartfactory.http.BaseHttpManager;
import ellerex.com.smartfactory.http.UploadHttpManager;
import ellerex.com.smartfactory.http.StatusCheckManager;
import ellerex.com.smartfactory.model.UserInfoBean;
import ellerex.com.smartfactory.utils.FileUtils;
import ellerex.com.smartfactory.utils.SPUtils;
import ellerex.com.smartfactory.utils.UITools;
import ellerex.com.smartfactory.view.CircleImageView;
import ellerex.com.smartfactory.view.TitleView;
import ellerex.com.smartfactory.view.AvatarMenuDialog;
import ellerex.com.smartfactory.view.MessageDialog;
import ellerex.com.smartfactory.view.InputDialog;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

/**
 * 修改个人信息
 */

public class ModifyUserInfoActivity extends BaseActivity {
    /**
     * The three request codes tell the results apart in onActivityResult, where a pick or a
     * capture always leads on to a crop, and the crop's result updates the preview.
     */
    private final static int REQUEST_PICK_IMAGE = 200;
    private final static int REQUEST_CROP_IMAGE = 201;
    private final static int REQUEST_CAPTURE_IMAGE = 202;

    /**
     * Values kept in editType so the shared input dialog's OK handler knows which text view the
     * entered text belongs to; menuClick sets editType before it opens the dialog.
     */
    private final static int FIELD_WEIXIN = 1;
    private final static int FIELD_QQ = 2;
    private final static int FIELD_OTHER = 3;
    private final static int FIELD_REGION = 4;

    @ViewInject(id = R.id.title_view)
    TitleView titleView;

    @ViewInject(id = R.id.avatar)
    CircleImageView avatarView;

    @ViewInject(id = R.id.weixin)
    TextView weixinView;

    @ViewInject(id = R.id.qq)
    TextView qqView;

    @ViewInject(id = R.id.region)
    TextView regionView;

    @ViewInject(click = "menuClick", id = R.id.avatar_menu)
    View avatarMenu;

    @ViewInject(click = "menuClick", id = R.id.weixin_menu)
    View weixinMenu;

    @ViewInject(click = "menuClick", id = R.id.qq_menu)
    View qqMenu;

    @ViewInject(click = "menuClick", id = R.id.region_menu)
    View regionMenu;

    @ViewInject(click = "submit", id = R.id.submit_btn)
    Button submitButton;

    /**
     * Written by menuClick and read later by the OK listener built in initHttp, so it always
     * refers to the most recently opened field.
     */
    private int editType;
    /**
     * Set to true only when a crop returns RESULT_OK and never reset here. It makes hasChanges
     * true and makes submit upload the file before the PUT.
     */
    private boolean avatarChanged = false;
    /**
     * Full display URL, built in initViews from the cached relative path.
     */
    private String headPicUrl;
    /**
     * Starts as the display URL and is replaced by the server path from a successful upload. The
     * PUT success handler writes it into userInfo only when avatarChanged is set.
     */
    private String pendingHeadPic;
    /**
     * captureFile is where the camera writes its photo. croppedFile is where the crop writes its
     * result, and it is the file that submit uploads.
     */
    private File captureFile;
    private File croppedFile;
    /**
     * Created in initHttp. avatarUploader POSTs the image file, and its success callback calls
     * infoUploader, so both must exist before submit runs.
     */
    private UploadHttpManager avatarUploader;
    private StatusCheckManager infoUploader;
    /**
     * Key under which the user info is read from and written back to SPUtils.
     */
    private String chatNick;
    private UserInfoBean userInfo;
    private InputDialog editDialog;
    private String inputText;
    /**
     * Each original/saved pair starts equal. The OK handler updates only the saved value, and
     * hasChanges compares the pair with equals, so re-entering the original text does not count as
     * a change.
     */
    private String originalWeixin;
    private String savedWeixin;
    private String originalRegion;
    private String savedRegion;
    private MessageDialog exitDialog;
    private String originalQq;
    private String savedQq;
    private AvatarMenuDialog avatarPickDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_user_info);
        FinalActivity.initInjectedView(this);
        initViews();
        initHttp();
    }

    private void initViews() {
        titleView.setTitle("修改信息");
        titleView.setLeftBtnVisible(true);
        titleView.setOnLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 有未保存的修改时先确认，否则直接退出
                if (hasChanges()) {
                    exitDialog.showDialog();
                } else
                    finish();
            }
        });

        // 读取保存的登录昵称
        chatNick = SPUtils.getInstance().getString("chat_nick", "");

        // 读取保存的个人信息
        userInfo = SPUtils.getInstance().getUserInfo(chatNick);

        // With no cached info for this nick, a toast is shown and the activity finishes, and none
        // of the setup below runs.
        if (userInfo == null) {
            UITools.showToast(this, "用户信息不存在");
            finish();
        } else {
            // 显示头像
            headPicUrl = userInfo.getHeadpic();
            // 如果头像路径有效，拼接完整地址
            if (!TextUtils.isEmpty(headPicUrl))
                headPicUrl = (Global.imgBaseUrl + headPicUrl.substring(1, headPicUrl.length()));
            // The default avatar drawable is shown when the load fails.
            Glide.with(this).load(headPicUrl).error(R.mipmap.ic_avatar_default).into(avatarView);
            pendingHeadPic = headPicUrl;

            // 显示所在地区
            originalRegion = userInfo.getRegion();
            // An empty region is replaced by a placeholder. Because buildParams reads the text
            // views, a PUT sends this placeholder as the region unless the user edits it.
            if (TextUtils.isEmpty(originalRegion))
                originalRegion = "未知地区";
            regionView.setText(originalRegion);
            savedRegion = originalRegion;

            // 显示微信号
            originalWeixin = userInfo.getWeixin();
            if (TextUtils.isEmpty(originalWeixin))
                originalWeixin = "无";
            weixinView.setText(originalWeixin);
            savedWeixin = originalWeixin;

            // 显示QQ号
            originalQq = userInfo.getQq();
            if (TextUtils.isEmpty(originalQq))
                originalQq = "无";
            qqView.setText(originalQq);
            savedQq = originalQq;

            // Confirming discards the edits and finishes; cancelling keeps the screen open as it
            // is.
            exitDialog = new MessageDialog(this);
            exitDialog.setTitle("提示");
            exitDialog.setContent("确定要放弃所做的更改吗？");
            exitDialog.setListener(new MessageDialog.OkCancelListener() {
                @Override
                public void onOk() {
                    finish();
                }

                @Override
                public void onCancel() {

                }
            });

            // Index 0 starts a capture and index 1 a gallery pick; any other index does nothing.
            avatarPickDialog = new AvatarMenuDialog(this);
            avatarPickDialog.setOnMenuSelectListener(new AvatarMenuDialog.OnMenuSelectListener() {
                @Override
                public void onMenuSelected(int index) {
                    switch (index) {
                        case 0:
                            // 拍摄照片
                            openCamera();
                            break;

                        case 1:
                            // 从相册选择
                            openGallery();
                            break;
                    }
                }
            });
        }
    }

    private void initHttp() {
        // 头像上传HTTP请求
        avatarUploader = new UploadHttpManager(this, Global.UPLOAD_AVATAR_URL, BaseHttpManager.DataType.JSON);
        avatarUploader.setShowProgress(true);
        avatarUploader.setProgressMessage("正在上传头像...");

        // 添加身份令牌
        avatarUploader.addHeader("Authorization", "Bearer " + SPUtils.getInstance().getString("access_token", ""));

        avatarUploader.setCallback(new BaseHttpManager.HttpCallback<String>() {
            @Override
            public void onSuccess(String uploadedPath) {
                // An empty returned path ends the chain here: no PUT is sent and no message is
                // shown.
                if (!TextUtils.isEmpty(uploadedPath)) {
                    // 设置待修改的头像
                    pendingHeadPic = uploadedPath;
                    // buildParams reads the current text views, so the PUT carries the text edits
                    // together with the new headpic path.
                    AjaxParams params = buildParams();
                    params.put("headpic", uploadedPath);
                    // The cached user info is saved with the new picture before the PUT result is
                    // known, as the server path its readers join to imgBaseUrl.
                    userInfo.setHeadpic(pendingHeadPic);
                    // 保存到SP
                    SPUtils.getInstance().setUserInfo(chatNick, userInfo);
                    // The PUT is sent only from here on the avatar path, so the text fields are
                    // never saved before the image upload has returned a path.
                    infoUploader.request(params, BaseHttpManager.Method.PUT);
                }
            }

            @Override
            public void onFailure(String errorMsg, int errorNO) {
                // 提示失败
                UITools.showToast(ModifyUserInfoActivity.this, "上传头像失败");
            }
        });

        // 修改个人信息HTTP请求
        infoUploader = new StatusCheckManager(this, Global.MODIFY_USER_INFO, BaseHttpManager.DataType.JSON);
        infoUploader.setShowProgress(true);
        infoUploader.setProgressMessage("正在修改信息...");

        // 添加身份令牌
        infoUploader.addHeader("Authorization", "Bearer " + SPUtils.getInstance().getString("access_token", ""));

        // 修改个人信息回调
        infoUploader.setCallback(new BaseHttpManager.HttpCallback<Integer>() {
            @Override
            public void onSuccess(Integer integer) {
                // Only status 10001 is handled. Any other value, or null, leaves the screen open
                // with no message.
                if (integer != null && integer == 10001) {
                    UITools.showToast(ModifyUserInfoActivity.this, "修改信息成功");

                    // 设置头像
                    if (!TextUtils.isEmpty(pendingHeadPic) && avatarChanged)
                        userInfo.setHeadpic(pendingHeadPic);
                    // 设置微信、QQ、所在地区
                    userInfo.setWeixin(weixinView.getText().toString());
                    // The values come from the views, so placeholder text such as the one for an
                    // empty QQ number is stored into the cache as well.
                    userInfo.setQq(qqView.getText().toString());
                    userInfo.setRegion(regionView.getText().toString());
                    // 保存到SP中
                    SPUtils.getInstance().setUserInfo(chatNick, userInfo);
                    // 发广播，更新个人信息界面
                    sendBroadcast(new Intent("ellerex.com.smartfactory.activity.MainActivity.ACTION_REFRESH_USER_INFO"));
                    // 返回个人信息界面
                    finish();
                }
            }

            @Override
            public void onFailure(String errorMsg, int errorNO) {
                // 提示失败
                UITools.showToast(ModifyUserInfoActivity.this, "修改信息失败");
                // The server's message is logged only; the user sees the generic toast.
                Log.e("SmartFactory", "modify user info error, " + errorMsg);
            }
        });

        // 初始化输入对话框
        editDialog = new InputDialog(this);
        editDialog.setOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputText = editDialog.getText();
                // Rejects both empty and whitespace-only input, e.g. "   " trims to "" and shows
                // the toast while the dialog stays open. Accepted text is stored untrimmed.
                if (TextUtils.isEmpty(inputText) || TextUtils.isEmpty(inputText.trim()))
                    UITools.showToast(ModifyUserInfoActivity.this, "输入框中内容不能为空");
                else {
                    // The dialog is closed before the field is updated. An editType that matches
                    // no case below closes it without changing anything.
                    editDialog.cancelDialog();
                    switch (editType) {
                        case FIELD_WEIXIN:
                            // 显示微信号
                            weixinView.setText(inputText);
                            savedWeixin = inputText;
                            break;

                        case FIELD_QQ:
                            // 显示QQ号
                            qqView.setText(inputText);
                            savedQq = inputText;
                            break;

                        case FIELD_REGION:
                            // 显示所在地区
                            regionView.setText(inputText);
                            savedRegion = inputText;
                            break;
                    }
                }
            }
        });
    }

    private void openGallery() {
        // 打开图片库
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        // Limits the pick to images from external media storage; the chosen URI comes back in the
        // result intent's data.
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    private void openCamera() {
        // 打开摄像头
        captureFile = new File(FileUtils.getImageCachePath() + File.separator + System.currentTimeMillis() + ".jpg");
        Intent mIntent = new Intent();
        mIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        mIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(captureFile));
        mIntent.putExtra("orientation", 0);
        startActivityForResult(mIntent, REQUEST_CAPTURE_IMAGE);
    }

    /**
     * Crops to a 1:1 square scaled to 300x300. With return-data false, the image is written to
     * croppedFile rather than returned in the result intent.
     */
    private void cropImage(Uri uri) {
        // 裁剪
        croppedFile = new File(FileUtils.getImageCachePath() + File.separator + System.currentTimeMillis() + ".jpg");
        // The file URI handed to the cropper as EXTRA_OUTPUT; onActivityResult loads the preview
        // from croppedFile.
        Uri tempUri = Uri.fromFile(croppedFile);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", false);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
        startActivityForResult(intent, REQUEST_CROP_IMAGE);
    }

    /**
     * Builds the three text fields from what the views currently show, so the PUT always carries
     * all three even if only one changed; each value is also logged.
     */
    private AjaxParams buildParams() {
        AjaxParams params = new AjaxParams();
        params.put("qq", qqView.getText().toString());
        params.put("weixin", weixinView.getText().toString());
        params.put("region", regionView.getText().toString());
        Log.e("SmartFactory", "add params: qq = " + qqView.getText().toString());
        Log.e("SmartFactory", "add params: weixin = " + weixinView.getText().toString());
        Log.e("SmartFactory", "add params: region = " + regionView.getText().toString());
        return params;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that are not RESULT_OK are ignored, so cancelling at any step leaves
        // avatarChanged and the preview as they were.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_PICK_IMAGE:
                    // The picked image's URI is passed straight to the crop step.
                    Uri uri = data.getData();
                    cropImage(uri);
                    break;

                case REQUEST_CAPTURE_IMAGE:
                    // The same captureFile that openCamera handed to the camera becomes the crop
                    // input.
                    cropImage(Uri.fromFile(captureFile));
                    break;

                case REQUEST_CROP_IMAGE:
                    // Only this step marks the avatar as changed. The preview shows the local
                    // cropped file, while the server path arrives later from the upload.
                    Glide.with(this).load(croppedFile).error(R.mipmap.ic_avatar_default).into(avatarView);
                    avatarChanged = true;
                    break;
            }
        }
    }

    public void submit(View view) {
        // With nothing changed, only a toast is shown and no request is sent.
        if (hasChanges()) {
            // 如果更换了头像，优先执行头像更换功能
            if (avatarChanged) {
                // avatarUploader is created in initHttp during onCreate; if it is null, submit
                // sends nothing.
                if (avatarUploader != null) {
                    AjaxParams params = new AjaxParams();
                    try {
                        // If croppedFile cannot be opened, the upload is not sent and fails as
                        // an upload error does.
                        params.put("file", croppedFile);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        UITools.showToast(this, "上传头像失败");
                        return;
                    }
                    // POSTs only the image. The text-field PUT follows from the upload's
                    // onSuccess.
                    avatarUploader.request(params, BaseHttpManager.Method.POST);
                }
            } else {
                // 未更换头像，直接提交个人信息
                infoUploader.request(buildParams(), BaseHttpManager.Method.PUT);
            }
        } else
            UITools.showToast(this, "没有修改信息");
    }

    /**
     * The same dialog instance serves all three text fields; only its labels change here.
     */
    private void showEditDialog(String title, String dialogHint, String editTextHint) {
        editDialog.setTitle(title);
        editDialog.setHint(dialogHint);
        editDialog.setEditHint(editTextHint);
        editDialog.showDialog();
    }

    /**
     * Click handler bound to the four menu rows. Each text row sets editType before showing the
     * dialog, so the OK handler writes into the matching view.
     */
    public void menuClick(View view) {
        switch (view.getId()) {
            case R.id.avatar_menu:
                avatarPickDialog.show();
                break;

            case R.id.region_menu:
                editType = FIELD_REGION;
                showEditDialog("修改地区", "输入地区", "请输入所在地区");
                break;

            case R.id.weixin_menu:
                editType = FIELD_WEIXIN;
                showEditDialog("修改微信号", "输入微信号", "请输入微信号");
                break;

            case R.id.qq_menu:
                editType = FIELD_QQ;
                showEditDialog("修改QQ号", "输入QQ号", "请输入QQ号");
                break;

        }
    }

    @Override
    public void onBackPressed() {
        // Matches the title bar's back button: any unsaved change asks for confirmation first.
        if (hasChanges())
            exitDialog.showDialog();
        else
            super.onBackPressed();
    }

    /**
     * True if the avatar was cropped or any saved text differs from its original, e.g. original
     * "无" and saved "12345" gives true.
     */
    private boolean hasChanges() {
        return avatarChanged || !originalRegion.equals(savedRegion) || !originalWeixin.equals(savedWeixin) || !originalQq.equals(savedQq);
    }

    @Override
    protected void onDestroy() {
        // Deletes every file in the image cache directory, including the capture and crop files
        // made here. listFiles returns null when the directory does not exist, and the loop is
        // skipped then.
        super.onDestroy();
        // 删除所有缓存文件
        File imgCacheDir = new File(FileUtils.getImageCachePath());
        if (imgCacheDir != null) {
            File[] files = imgCacheDir.listFiles();
            if (files != null)
                for (File f : files)
                    if (f.exists())
                        f.delete();
        }
    }
}
