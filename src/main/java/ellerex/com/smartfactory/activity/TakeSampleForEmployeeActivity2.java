/*
 * Runs the same employee pick, capture and upload sequence as TakeSampleForEmployeeActivity, with
 * a counter line showing which of five images is being captured. After the picker returns a user,
 * a camera permission check either finishes the activity or opens capture. Each saved image is
 * scaled to at most 500 px wide and appended to sampleFiles, and advanceCapture then moves
 * sampleCount on, shows the next hint and pauses detection for 5 s. Once five images are saved,
 * the preview stops and a popup lists them; its submit either uploads them or resumes capture from
 * the popup's count, and its reset counts again from zero. A result of 10001 from the second
 * request stores had_samples and finishes.
 */
package ellerex.com.smartfactory.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import internal.org.apache.http.entity.mime.MultipartEntity;
import internal.org.apache.http.entity.mime.content.FileBody;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import ellerex.com.smartfactory.R;
import ellerex.com.smartfactory.listener.ShakeDetector;
import ellerex.com.smartfactory.constant.Global;
import ellerex.com.smartfactory.http.BaseHttpManager;
import ellerex.com.smartfactory.http.FaceImageUploader;
import ellerex.com.smartfactory.http.FaceSampleRequest;
import ellerex.com.smartfactory.model.SearchUserBean;
import ellerex.com.smartfactory.utils.FileUtils;
import ellerex.com.smartfactory.utils.PhoneUtils;
import ellerex.com.smartfactory.utils.SPUtils;
import ellerex.com.smartfactory.utils.UITools;
import ellerex.com.smartfactory.view.FaceAreaView;
import ellerex.com.smartfactory.view.FaceView;
import ellerex.com.smartfactory.view.LoadingDialog;
import ellerex.com.smartfactory.view.RecordFacesCameraView;
import ellerex.com.smartfactory.view.SearchUserDialog;
import ellerex.com.smartfactory.view.ShowSamplesPopWin;
import ellerex.com.smartfactory.view.TitleView;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

/**
 * 为员工录入人脸
 * 和TakeSampleForEmployeeActivity类似
 */

public class TakeSampleForEmployeeActivity2 extends BaseActivity {
    /**
     * Filled by FinalActivity.initInjectedView in onCreate and null before that call.
     */
    @ViewInject(id = R.id.container)
    FrameLayout container;
    @ViewInject(id = R.id.title_view)
    TitleView titleView;
    @ViewInject(id = R.id.record_faces_camera_view)
    RecordFacesCameraView cameraView;
    @ViewInject(id = R.id.face_view)
    FaceView faceView;
    @ViewInject(id = R.id.face_area_view)
    FaceAreaView faceAreaView;
    /**
     * Shows which of the five images is being captured; advanceCapture rewrites it at each step.
     */
    @ViewInject(id = R.id.top_hint_tv)
    TextView topHintView;
    private ShakeDetector shakeDetector;
    /**
     * Created in initCaptureUi; it shows the finished set and calls back with submit or reset.
     */
    private ShowSamplesPopWin samplesPopWin;
    private LoadingDialog loadingDialog;
    private SearchUserDialog userPicker;
    private SearchUserBean selectedUser;//所选中的用户
    /**
     * Number of the image being captured, 1 to 5, or 6 once the fifth save opens the popup; it is
     * 0 only before the first advanceCapture or right after onReset.
     */
    private int sampleCount = 0;
    /**
     * True while capturing again after a non-uploadable submit, so only the counter text changes
     * and hint toasts are skipped; reopening the popup sets it back to false.
     */
    private boolean hintsSuppressed = false;
    /**
     * Every saved file in save order; only saveScaledBitmap adds to it, and the same list is
     * handed to the popup and to uploadSamples.
     */
    private List<File> sampleFiles = new ArrayList<>();
    /**
     * Passes the detector's moving flag on to the camera view so frames can be dropped while it is
     * true.
     */
    private ShakeDetector.ShakeListener shakeListener = new ShakeDetector.ShakeListener() {
        @Override
        public void onShake() {

        }

        @Override
        public void onMoveStateChanged(boolean shouldDropFrame) {
            if (cameraView != null) {
                cameraView.setShouldDropFrame(shouldDropFrame);
            }
        }
    };

    private RecordFacesCameraView.FaceDetectionListener cameraListener = new RecordFacesCameraView.FaceDetectionListener() {
        @Override
        public void onFaceCaptured(Bitmap bm) {
            // Saving comes before advancing, so the fifth image is already in sampleFiles when the
            // popup is filled. A capture that could not be saved keeps the pose for the next one.
            if (saveScaledBitmap(bm)) {
                advanceCapture();
            }
        }

        @Override
        public void onLowBrightness() {
            // Low light and a small face each pause capture for 5 s and show a prompt, but
            // sampleCount does not change.
            pauseCameraBriefly();
            UITools.showTopToast(TakeSampleForEmployeeActivity2.this, "图片太暗，请到明亮的地方继续采样");
        }

        @Override
        public void onFaceTooSmall() {
            pauseCameraBriefly();
            UITools.showTopToast(TakeSampleForEmployeeActivity2.this, "人脸太小，请靠近屏幕");
        }
    };
    /**
     * Indexed by sampleCount before it is increased, 0 to 4; advanceCapture reads it only when
     * sampleCount <= 4.
     */
    private String[] hints = new String[]{
            "请将脸部放入人脸检测区域", "请对准正脸", "请微笑一下", "请把脸往左边侧一点", "请把脸往右边侧一点"
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_take_sample_for_employee2);
        // Must follow setContentView, since the injected ids are looked up in that layout.
        FinalActivity.initInjectedView(this);
        showUserPicker();
    }

    /**
     * 弹出对话框，选择待录入的用户
     */
    private void showUserPicker() {
        userPicker = new SearchUserDialog(this, R.style.MyDialogTheme);
        userPicker.setListener(new SearchUserDialog.SearchUserListener() {
            @Override
            public void onUserSelected(SearchUserBean selectedUser) {
                if (selectedUser == null) {//表示没有选中
                    UITools.showToast(TakeSampleForEmployeeActivity2.this, "请选择一个需要采样的员工");
                } else {
                    TakeSampleForEmployeeActivity2.this.selectedUser = selectedUser;
                    // Permission is checked only after a user is picked; without it the activity
                    // ends before any camera view setup.
                    if (!PhoneUtils.checkCameraPermission()) {
                        UITools.showLongToast(TakeSampleForEmployeeActivity2.this,
                                "无法打开摄像头，请在设置中允许工厂宝打开摄像头");
                        finish();
                    } else {
                        showCaptureView();
                    }
                }
            }

            @Override
            public void onCancel() {
                finish();
            }
        });
        userPicker.show();
    }

    /**
     * 进行录入
     */
    private void showCaptureView() {
        userPicker.cancel();
        container.setVisibility(View.VISIBLE);
        initCaptureUi();
    }

    private void initCaptureUi() {
        titleView.setLeftBtnVisible(true);
        titleView.setTitle("人脸采样");
        cameraView.setFaceView(faceView);
        cameraView.setFaceAreaView(faceAreaView);
        cameraView.setOnFaceDetectedListener(cameraListener);
        loadingDialog = new LoadingDialog(this, R.style.MyDialogTheme);
        loadingDialog.setMessage("正在提交数据...");
        // The popup must exist before any advanceCapture that finds sampleCount above 4, because
        // that branch fills and shows it.
        samplesPopWin = new ShowSamplesPopWin(this);
        samplesPopWin.setOnBtnsClickListener(new ShowSamplesPopWin.SamplesPopWinListener() {
            @Override
            public void onSubmit(boolean uploadable) {
                // true uploads every file in sampleFiles; false resumes capture from the popup's
                // count.
                if (uploadable) {
                    uploadSamples(sampleFiles);
                } else {
                    // If getCount gives 3, advanceCapture shows "第4张" and sets 4, so two more
                    // saves (4 to 5, then 5 to 6) reopen the popup.
                    sampleCount = samplesPopWin.getCount();
                    samplesPopWin.dismiss();
                    hintsSuppressed = true;
                    if (faceView != null) {
                        faceView.clearFaces();
                    }
                    // GONE then VISIBLE reloads the camera view, whose preview advanceCapture had
                    // stopped.
                    cameraView.setVisibility(View.GONE);
                    cameraView.setVisibility(View.VISIBLE);
                    advanceCapture();
                }
            }

            @Override
            public void onReset() {
                samplesPopWin.reset();
                // Counting restarts at 0, so the next advanceCapture shows hints[0] and "第1张";
                // hintsSuppressed is left as it is.
                sampleCount = 0;
                if (faceView != null) {
                    faceView.clearFaces();
                }
                cameraView.setVisibility(View.GONE);
                cameraView.setVisibility(View.VISIBLE);
                advanceCapture();
            }
        });
        // First step: sampleCount goes from 0 to 1, the counter shows image 1 of 5, and capture
        // pauses for 5 s.
        advanceCapture();
        initShakeDetector();
    }

    private void initShakeDetector() {
        shakeDetector = new ShakeDetector(this);
        shakeDetector.setListener(shakeListener);
    }

    private void stopShakeDetector() {
        if (shakeDetector != null) {
            shakeDetector.unregisterSensor();
        }
    }

    /**
     * 将人脸图片保存到本地
     */
    private boolean saveScaledBitmap(Bitmap bm) {
        if (bm != null) {
            int scWidth;
            int scHeight;
            int w = bm.getWidth();
            int h = bm.getHeight();
            // Wider images are scaled to 500 px keeping their ratio, so 1000x800 gives 500 * 800 /
            // 1000 = 400 px high; narrower ones keep their size.
            if (w > 500) {//宽度超过500时按比例缩小
                scWidth = 500;
                scHeight = (int) (scWidth * h * 1.0f / w);
            } else {
                scWidth = w;
                scHeight = h;
            }
            // The scaled bitmap, not bm, is what gets written.
            Bitmap tempBm = Bitmap.createScaledBitmap(bm, scWidth, scHeight, true);
            try {
                File f = new File(FileUtils.getRecordFaceDir() + File.separator + System.currentTimeMillis() + ".jpg");
                FileOutputStream fos = new FileOutputStream(f);
                try {
                    tempBm.compress(Bitmap.CompressFormat.JPEG, Global.IMAGE_COMPRESS_QUALITY, fos);
                    fos.flush();
                } finally {
                    fos.close();
                }
                // Added only after the stream closed without error, so a failed write leaves no
                // entry and returns false.
                sampleFiles.add(f);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    private void advanceCapture() {
        // Above 4 means the fifth image was just saved: capture pauses, the count goes to 6, the
        // preview stops and the popup opens with all saved files.
        if (sampleCount > 4) {
            cameraView.shouldPause = true;//暂停相机采样
            sampleCount++;
            UITools.showToast(this, "图片采集完毕");
            cameraView.stopPreview();//暂停相机
            samplesPopWin.setFaceList(sampleFiles);
            samplesPopWin.showPopWin(getWindow().getDecorView(), true);
            hintsSuppressed = false;
        } else {
            // hints is read at the old count and the counter shows the new one, so a count of 2
            // shows hints[2] and "第3张".
            String hint = hints[sampleCount];
            topHintView.setText("正在采集第" + ++sampleCount + "张图片，共5张");
            if (!TextUtils.isEmpty(hint) && !hintsSuppressed) {
                UITools.showTopToast(this, hint);
            }
            pauseCameraBriefly();
        }
    }

    /**
     * 短暂暂停相机一段时间
     */
    private void pauseCameraBriefly() {
        cameraView.shouldPause = true;
        // Each call starts its own thread, which clears shouldPause 5000 ms later from the
        // background.
        new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(5000);
                    if (cameraView != null) {
                        cameraView.shouldPause = false;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 上传刚采集好的人脸
     */
    public void uploadSamples(List<File> uploadFiles) {
        // A null list does nothing, not even the loading dialog; an empty one still posts a form
        // with no file parts.
        if (uploadFiles != null) {
            FaceImageUploader faceImageUploader = new FaceImageUploader(this, Global.UPLOAD_FACE_IMAGES_URL, BaseHttpManager.DataType.JSON);
            faceImageUploader.setShowProgress(false);
            faceImageUploader.setTimeout(200);
            // The dialog stays up through both requests and is dismissed in the failure paths here
            // or in the callbacks of addFaceSamples.
            loadingDialog.showWithAnimation();
            faceImageUploader.addHeader("Authorization", "Bearer " + SPUtils.getInstance().getString("access_token", ""));
            MultipartEntity formEntity = new MultipartEntity();
            for (File file : uploadFiles) {
                FileBody fbody = new FileBody(file);//表单添加一个数据流请求，文件读取动作由httpclient完成
                formEntity.addPart("file", fbody);//添加file到表单中
            }
            faceImageUploader.setCallback(new BaseHttpManager.HttpCallback<String>() {
                @Override
                public void onSuccess(String str) {
                    if (!TextUtils.isEmpty(str)) {
                        Log.e("sampler", "str = " + str);
                        addFaceSamples(str);
                    } else {
                        UITools.showToast(TakeSampleForEmployeeActivity2.this, "提交数据失败");
                        loadingDialog.dismiss();
                    }
                }

                @Override
                public void onFailure(String errorMsg, int errorNO) {
                    loadingDialog.dismiss();
                    UITools.showToast(TakeSampleForEmployeeActivity2.this, "提交数据失败");
                }
            });
            faceImageUploader.postEntity(formEntity);
        }
    }

    /**
     * 为员工添加人脸样本
     * @param str 人脸样本
     */
    private void addFaceSamples(String str) {
        // selectedUser is non-null here, because capture only opens after the picker has stored a
        // user.
        String url = Global.getAddFaceSampleForEmployeeUrl(selectedUser.getUser_id());
        FaceSampleRequest client = new FaceSampleRequest(this, url, BaseHttpManager.DataType.JSON);
        client.setShowProgress(false);
        client.addHeader("Authorization", "Bearer " + SPUtils.getInstance().getString("access_token", ""));
        client.setCallback(new BaseHttpManager.HttpCallback<Integer>() {
            @Override
            public void onSuccess(Integer integer) {
                loadingDialog.dismiss();
                // Only 10001 counts as success; any other result leaves the popup open, so the
                // user can submit again.
                if (integer != null && integer == 10001) {
                    samplesPopWin.dismiss();
                    UITools.showToast(TakeSampleForEmployeeActivity2.this, "采样成功");
                    SPUtils.getInstance().setBoolean("had_samples", true);
                    finish();
                } else {
                    UITools.showToast(TakeSampleForEmployeeActivity2.this, "提交数据失败");
                }
            }

            @Override
            public void onFailure(String msg, int code) {
                loadingDialog.dismiss();
                Log.e("sampler", "add sample error: " + msg);
                UITools.showToast(TakeSampleForEmployeeActivity2.this, "提交数据失败");
            }
        });
        AjaxParams params = new AjaxParams();
        params.put("face_samples", str);
        client.request(params, BaseHttpManager.Method.POST);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopShakeDetector();
        // Empties the whole record-face directory, not only this session's sampleFiles; listFiles
        // gives null when the path is missing or is not a directory, which skips the loop.
        File cacheDir = new File(FileUtils.getRecordFaceDir());
        if (cacheDir != null) {
            File[] files = cacheDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
        }
    }
}
