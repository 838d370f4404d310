/*
 * Lets an operator pick an employee, capture five face images with the camera and register them as
 * that employee's face samples on the server. onCreate opens the picker, and choosing someone
 * reveals the capture view. Each face the camera view reports is written to a JPEG, added to a
 * deletable grid and followed by the next hint, which pauses capture for 5 s. stepIndex is shared
 * by nextHint, addSampleFile, reset and restartCapture, and it decides both which hint shows and
 * when capture ends. Submitting runs two requests in order: the images go up as one multipart
 * form, then the non-empty string returned is posted as face_samples to a URL built from the
 * employee's id. Saved files are deleted on reset and when the activity is destroyed.
 */
package ellerex.com.smartfactory.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;

import internal.org.apache.http.entity.mime.MultipartEntity;
import internal.org.apache.http.entity.mime.content.FileBody;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import ellerex.com.smartfactory.R;
import ellerex.com.smartfactory.adapter.DeletableImageAdapter;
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
import ellerex.com.smartfactory.view.FaceView;
import ellerex.com.smartfactory.view.LoadingDialog;
import ellerex.com.smartfactory.view.MessageDialog;
import ellerex.com.smartfactory.view.RecordFacesCameraView;
import ellerex.com.smartfactory.view.SearchUserDialog;
import ellerex.com.smartfactory.view.TitleView;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

/**
 * 为员工录入人脸
 * 流程是：先进入选择页面，选择完毕后进入录入页面，录入完毕后点击提交将照片提交到后台，然后为该员工添加人脸样本
 */

public class TakeSampleForEmployeeActivity extends BaseActivity {
    @ViewInject(id = R.id.title_view)
    TitleView titleView;
    @ViewInject(id = R.id.container)
    FrameLayout container;
    @ViewInject(id = R.id.camera_view)
    RecordFacesCameraView cameraView;
    @ViewInject(id = R.id.face_view)
    FaceView faceView;
    @ViewInject(id = R.id.preview_layout)
    LinearLayout previewLayout;
    @ViewInject(id = R.id.grid_view)
    GridView gridView;//刚采集好的人脸图片列表
    /**
     * The click attribute names the handler by string, so submitImages must keep its name and its
     * single View parameter; a rename is not caught at compile time.
     */
    @ViewInject(id = R.id.submit_btn, click = "submitImages")
    Button submitButton;
    @ViewInject(id = R.id.reset_btn, click = "reset")
    Button resetButton;
    /**
     * Holds the submit and reset buttons; addSampleFile makes it visible when capture ends, and
     * nothing in this class hides it again.
     */
    @ViewInject(id = R.id.btn_linear)
    LinearLayout btnLinear;
    /**
     * Created on the first saved capture, so null means no image has been kept yet; submitImages
     * and reset test it for that reason.
     */
    private DeletableImageAdapter sampleAdapter;
    /**
     * Created in initCaptureUi, so it stays null if the picker is cancelled first;
     * stopShakeDetector checks for that before unregistering.
     */
    private ShakeDetector shakeDetector;
    /**
     * Built in initCaptureUi; submitImages only reaches it when sampleAdapter exists, which can
     * happen only after that call.
     */
    private LoadingDialog loadingDialog;
    private SearchUserDialog userPicker;
    /**
     * Set only from the picker callback before capture opens, so addFaceSamples and
     * showSuccessDialog read it without a null check.
     */
    private SearchUserBean selectedUser;//所选中的用户
    /**
     * Counts shown hints plus saved captures. It starts at 0, and initCaptureUi moves it to 1.
     * Each saved capture adds one more, so the fifth capture brings it to 6, and addSampleFile ends
     * capture once it exceeds 5.
     */
    private int stepIndex = 0;
    /**
     * Passes the detector's moving flag on to the camera view so frames can be dropped while it is
     * true; shakes themselves are ignored.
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
    /**
     * Only a captured face is acted on; the low-brightness and face-too-small callbacks do nothing
     * in this activity.
     */
    private RecordFacesCameraView.FaceDetectionListener cameraListener = new RecordFacesCameraView.FaceDetectionListener() {
        @Override
        public void onFaceCaptured(Bitmap bm) {
                // Null means nothing was written, either because bm was null or the write threw,
                // so the grid gets no entry and the same pose is captured again.
                File f = saveBitmap(bm);
                if (f != null) {//将采集到的人脸加入到adapter中
                    // The hint advances before the file is added, because addSampleFile reads
                    // stepIndex. This order is what lets the fifth capture close the session.
                    nextHint();
                    addSampleFile(f);
                }
        }

        @Override
        public void onLowBrightness() {

        }

        @Override
        public void onFaceTooSmall() {

        }
    };

    /**
     * Indexed by stepIndex from 0 to 4; the stepIndex <= 4 test in nextHint keeps every read
     * inside these five entries.
     */
    private String[] hints = new String[]{
            "请将脸部放入人脸检测区域", "请对准正脸", "请微笑一下", "请把脸往左边侧一点", "请把脸往右边侧一点"
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_take_sample_for_employee);
        // Must follow setContentView, since the injected ids are looked up in that layout.
        FinalActivity.initInjectedView(this);
        // The capture UI stays hidden until an employee is chosen; cancelling the picker finishes
        // the activity.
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
                // A null selection only shows a toast, and the capture view is not opened.
                if (selectedUser == null) {//表示没有选中
                    UITools.showToast(TakeSampleForEmployeeActivity.this, "请选择一个需要采样的员工");
                } else {
                    TakeSampleForEmployeeActivity.this.selectedUser = selectedUser;
                    showCaptureView();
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
        titleView.setTitle("录入人脸");
        cameraView.setFaceView(faceView);
        cameraView.setOnFaceDetectedListener(cameraListener);
        ViewGroup.LayoutParams params = previewLayout.getLayoutParams();
        int screenWidth = PhoneUtils.getScreenSize(this).x;
        // Keeps a 4:3 preview box: a 1080 px wide screen gives 1080 * 3 / 4 = 810 px height, with
        // integer division dropping any fraction.
        int previewHeight = screenWidth * 3 / 4;
        params.width = screenWidth;
        params.height = previewHeight;
        previewLayout.setLayoutParams(params);
        initShakeDetector();
        loadingDialog = new LoadingDialog(this, R.style.MyDialogTheme);
        loadingDialog.setMessage("正在提交数据...");
        // First hint: shows hints[0], moves stepIndex from 0 to 1 and pauses capture for 5 s.
        nextHint();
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
    private File saveBitmap(Bitmap bm) {
        // A null bitmap skips the write and returns null.
        if (bm != null) {
            try {
                // The file is named by the current millisecond and placed in the directory
                // FileUtils gives for recorded faces.
                File f = new File(FileUtils.getRecordFaceDir() + File.separator + System.currentTimeMillis() + ".jpg");
                FileOutputStream fos = new FileOutputStream(f);
                try {
                    bm.compress(Bitmap.CompressFormat.JPEG, Global.IMAGE_COMPRESS_QUALITY, fos);
                    fos.flush();
                } finally {
                    fos.close();
                }
                return f;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 添加刚采集到的人脸进adapter中，并显示提交等功能按钮
     */
    private void addSampleFile(File f) {
        // The grid receives the adapter once; every later file goes through addFile.
        if (sampleAdapter == null) {
            sampleAdapter = new DeletableImageAdapter(this, new ArrayList<File>(), R.layout.record_face_grid_item);
            gridView.setAdapter(sampleAdapter);
        }
        sampleAdapter.addFile(f);
        // stepIndex first exceeds 5 on the fifth capture (1 after initCaptureUi, then 2, 3, 4, 5,
        // 6), or on the first capture after restartCapture has set it to 5.
        if (stepIndex > 5) {
            if (cameraView != null) {
                // The camera is released here; reset later toggles the camera view's visibility to
                // reload it.
                cameraView.releaseCamera();
                UITools.showToast(this, "已录入人脸");
                btnLinear.setVisibility(View.VISIBLE);//显示提交等按钮
                sampleAdapter.setDeleteVisible(true);
            }
        }
    }

    /**
     * 重启采集操作，其实就是继续
     */
    public void restartCapture() {
        // GONE then VISIBLE is the same refresh that reset uses to reload the camera view.
        cameraView.setVisibility(View.GONE);
        cameraView.setVisibility(View.VISIBLE);
        //重新显示第一条提示，再把stepIndex置为5，下一次采集后即结束
        stepIndex = 0;
        // nextHint shows hints[0] with its 5 s pause and leaves stepIndex at 1; the 5 then written
        // means the next capture takes nextHint's else branch to 6.
        nextHint();
        stepIndex = 5;
    }

    /**
     * 上传刚采集好的人脸
     */
    public void submitImages(View view) {
        // Does nothing before any capture is saved, because the adapter is still null.
        if (sampleAdapter != null) {
            List<File> data = sampleAdapter.getData();
            if (data != null) {
                FaceImageUploader faceImageUploader = new FaceImageUploader(this, Global.UPLOAD_FACE_IMAGES_URL, BaseHttpManager.DataType.JSON);
                faceImageUploader.setShowProgress(false);
                faceImageUploader.setTimeout(20);
                // The loading dialog stays up across both requests; it is dismissed only in the
                // failure paths here or in the callbacks of addFaceSamples.
                loadingDialog.showWithAnimation();
                // The token is read from SPUtils under access_token on each submit.
                faceImageUploader.addHeader("Authorization", "Bearer " + SPUtils.getInstance().getString("access_token", ""));
                MultipartEntity formEntity = new MultipartEntity();
                // Every image is added under the same part name "file", so the form carries one
                // repeated part per saved image.
                for (File file : data) {
                    FileBody fbody = new FileBody(file);//表单添加一个数据流请求，文件读取动作由httpclient完成
                    formEntity.addPart("file", fbody);//添加file到表单中
                }
                faceImageUploader.setCallback(new BaseHttpManager.HttpCallback<String>() {
                    @Override
                    public void onSuccess(String str) {
                        // The returned string is passed on unparsed as the face_samples value; an
                        // empty one ends the flow with a failure toast.
                        if (!TextUtils.isEmpty(str)) {
                            Log.e("sampler", "str = " + str);
                            addFaceSamples(str);
                        } else {
                            UITools.showToast(TakeSampleForEmployeeActivity.this, "提交数据失败");
                            loadingDialog.dismiss();
                        }
                    }

                    @Override
                    public void onFailure(String errorMsg, int errorNO) {
                        loadingDialog.dismiss();
                        UITools.showToast(TakeSampleForEmployeeActivity.this, "提交数据失败");
                    }
                });
                faceImageUploader.postEntity(formEntity);
            }
        }
    }

    /**
     * 为员工添加人脸样本
     * @param str 人脸样本
     */
    private void addFaceSamples(String str) {
        // selectedUser is non-null here, since capture, and so submit, only opens after the picker
        // has stored a user.
        String url = Global.getAddFaceSampleForEmployeeUrl(selectedUser.getUser_id());
        Log.e("sampler", "上传新员工的人脸样本接口url: " + url);
        FaceSampleRequest client = new FaceSampleRequest(this, url, BaseHttpManager.DataType.JSON);
        client.setShowProgress(false);
        client.addHeader("Authorization", "Bearer " + SPUtils.getInstance().getString("access_token", ""));
        client.setCallback(new BaseHttpManager.HttpCallback<Integer>() {
            @Override
            public void onSuccess(Integer integer) {
                loadingDialog.dismiss();
                // Only the result 10001 shows the success dialog; null or any other value shows a
                // toast and keeps the images for another submit.
                if (integer != null && integer == 10001) {
                    showSuccessDialog();
                } else {
                    UITools.showToast(TakeSampleForEmployeeActivity.this, "提交数据失败");
                }
            }

            @Override
            public void onFailure(String msg, int code) {
                loadingDialog.dismiss();
                Log.e("sampler", "add sample error: " + msg);
                UITools.showToast(TakeSampleForEmployeeActivity.this, "提交数据失败");
            }
        });
        AjaxParams params = new AjaxParams();
        params.put("face_samples", str);
        client.request(params, BaseHttpManager.Method.POST);
    }

    /**
     * 显示采样成功提示
     */
    private void showSuccessDialog() {
        MessageDialog dialog = new MessageDialog(this);
        dialog.setContent("为员工\"" + selectedUser.getName() + "\"采样成功");
        // Both buttons finish the activity, and its onDestroy then deletes the saved image files.
        dialog.setListener(new MessageDialog.OkCancelListener() {
            @Override
            public void onOk() {
                finish();
            }

            @Override
            public void onCancel() {
                finish();
            }
        });
        dialog.showDialog();
    }

    /**
     * 重置用户在录入各个步骤中的状态
     */
    public void reset(View view) {
        // With no adapter nothing was captured, so only the camera refresh below runs and
        // stepIndex keeps its value.
        if (sampleAdapter != null) {
            // Files are deleted before the list is cleared, since deleteSampleFiles walks that
            // same list.
            deleteSampleFiles();
            sampleAdapter.getData().clear();
            sampleAdapter.setDeleteVisible(false);
            sampleAdapter.notifyDataSetChanged();
            // Resetting to 0 lets nextHint show hints[0] and set 1, the same state that
            // initCaptureUi leaves.
            stepIndex = 0;
            if (faceView != null) {
                faceView.clearFaces();
            }
            nextHint();
        }
        cameraView.setVisibility(View.GONE);
        cameraView.setVisibility(View.VISIBLE);//刷新摄像头，以达到人脸录入功能重新加载
    }

    /**
     * 删除已保存的人脸文件
     */
    private void deleteSampleFiles() {
        if (sampleAdapter != null) {
            List<File> list = sampleAdapter.getData();
            if (list != null) {
                for (File file : list) {
                    // Only files still present are deleted; the boolean that delete returns is not
                    // checked.
                    if (file.exists()) {//file.exists()判断文件或者文件夹是否存在
                        file.delete();
                    }
                }
            }
        }
    }

    /**
     * 按流程调用下一步骤，先弹出该步骤的操作提示。
     * <p>
     * cameraView的shouldPause = true表示人脸录入功能暂停，
     * 从后面Thread匿名内部类可以看出，表示5s后人脸录入功能才重新开启
     */
    private void nextHint() {
        // stepIndex 0 to 4 shows hints[stepIndex] and advances; at 5 or more only the count rises,
        // which is how the fifth capture reaches 6 without a hint.
        if (cameraView != null && stepIndex <= 4) {
            String hint = hints[stepIndex];
            stepIndex++;
            if (!TextUtils.isEmpty(hint)) {
                UITools.showTopToast(this, hint);
                // shouldPause is set only when a hint is shown; every entry in hints is non-empty,
                // so each call within range pauses.
                cameraView.shouldPause = true;
            }

            // Each call within range starts its own thread, which clears shouldPause 5000 ms later
            // from the background.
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
        } else {
            stepIndex++;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The sensor is unregistered only if capture had started; files are deleted whether or not
        // they were submitted.
        stopShakeDetector();
        deleteSampleFiles();
    }
}
