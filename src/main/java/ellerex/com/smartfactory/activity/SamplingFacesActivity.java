/*
 * Guides the user through five face poses, saves each face the camera view captures as a JPEG and
 * lists it in a grid, then uploads the set. initViews shows the first hint. Each saved capture
 * shows the next hint and adds the image, and after the fifth the camera is released and the
 * submit and reset buttons appear. Every shown hint pauses capture for five seconds through
 * cameraView.shouldPause. Submitting posts all images in one multipart request, then sends the
 * server's reply string as face_samples in a second request whose result code decides success.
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
import ellerex.com.smartfactory.utils.FileUtils;
import ellerex.com.smartfactory.utils.PhoneUtils;
import ellerex.com.smartfactory.utils.SPUtils;
import ellerex.com.smartfactory.utils.UITools;
import ellerex.com.smartfactory.view.FaceView;
import ellerex.com.smartfactory.view.RecordFacesCameraView;
import ellerex.com.smartfactory.view.TitleView;
import ellerex.com.smartfactory.view.LoadingDialog;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

public class SamplingFacesActivity extends BaseActivity {
    @ViewInject(id = R.id.title_view)
    TitleView titleView;
    @ViewInject(id = R.id.camera_view)
    RecordFacesCameraView cameraView;
    @ViewInject(id = R.id.face_view)
    FaceView faceView;
    @ViewInject(id = R.id.preview_layout)
    LinearLayout previewLayout;
    @ViewInject(id = R.id.grid_view)
    GridView gridView;
    @ViewInject(click = "submitImages", id = R.id.submit_btn)
    Button submitButton;
    @ViewInject(click = "reset", id = R.id.reset_btn)
    Button resetButton;
    @ViewInject(id = R.id.btn_linear)
    LinearLayout buttonLayout;

    private DeletableImageAdapter faceAdapter;
    private ShakeDetector shakeDetector;
    private LoadingDialog loadingDialog;
    /**
     * Counts hints shown plus captures saved; showNextHint uses it as the index into hints while
     * it is at most 4, and addFaceImage ends sampling once it passes 5.
     */
    private int sampleStep = 0;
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
            // Each saved capture advances sampleStep before the image is added, and addFaceImage
            // uses that count. A capture that could not be saved keeps the pose for the next one.
            File bmFile = saveBitmapToFile(bm);
            if (bmFile != null) {
                showNextHint();
                addFaceImage(bmFile);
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
     * Five hints indexed by sampleStep 0 to 4; the first is shown when the screen opens and the
     * next after each saved capture.
     */
    private String[] hints = new String[] {
        "请将脸部放入人脸检测区域",
        "请对准正脸",
        "请微笑一下",
        "请把脸往左边侧一点",
        "请把脸往右边侧一点"
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen stays on while faces are sampled.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_record_faces);
        FinalActivity.initInjectedView(this);
        initViews();
    }

    private void initViews() {
        titleView.setLeftBtnVisible(true);
        titleView.setTitle("录入人脸");
        cameraView.setFaceView(faceView);
        cameraView.setOnFaceDetectedListener(cameraListener);
        // adjust preview layout according to screen size
        ViewGroup.LayoutParams layoutParams = previewLayout.getLayoutParams();
        int previewWidth = PhoneUtils.getScreenSize(this).x;
        // The preview area is 4:3 at full screen width, so a width of 1080 gives a height of 810.
        int previewHeight = previewWidth * 3 / 4;
        layoutParams.width = previewWidth;
        layoutParams.height = previewHeight;
        previewLayout.setLayoutParams(layoutParams);

        initShakeDetector();
        loadingDialog = new LoadingDialog(this, R.style.MyDialogTheme);
        loadingDialog.setMessage("正在提交数据...");

        // Shows hint 0 and moves sampleStep to 1.
        showNextHint();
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

    private File saveBitmapToFile(Bitmap bitmap) {
        try {
            // Returns null for a null bitmap or any failure while writing; the stream is closed
            // even if compress throws.
            if (bitmap != null) {
                // Named by the current time in milliseconds under the face directory.
                File imageFile = new File(FileUtils.getRecordFaceDir() + File.separator + System.currentTimeMillis() + ".jpg");
                FileOutputStream outStream = new FileOutputStream(imageFile);
                try {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, Global.IMAGE_COMPRESS_QUALITY, outStream);
                    outStream.flush();
                } finally {
                    outStream.close();
                }
                return imageFile;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void addFaceImage(File faceImage) {
        // The adapter is created on the first capture, so before any capture submit does nothing
        // and reset skips its clearing.
        if (faceAdapter == null) {
            faceAdapter = new DeletableImageAdapter(this, new ArrayList<File>(), R.layout.record_face_grid_item);
            gridView.setAdapter(faceAdapter);
        }
        faceAdapter.addFile(faceImage);
        // The first hint sets the step to 1, and each saved capture adds one. After the fifth
        // capture the step is 6, so sampling ends and the camera is released.
        if (sampleStep > 5) { // sampled done
            if (cameraView != null) {
                cameraView.releaseCamera();
                UITools.showToast(this, "已录入人脸");
                buttonLayout.setVisibility(View.VISIBLE);
                faceAdapter.setDeleteVisible(true);
            }
        }
    }

    /**
     * Step 0 plus showNextHint shows the first hint again; the step is then set to 5, so the next
     * saved capture moves it to 6 in the else branch of showNextHint and addFaceImage ends
     * sampling after that one capture.
     */
    public void restartCapture() {
        cameraView.setVisibility(View.GONE);
        cameraView.setVisibility(View.VISIBLE);
        sampleStep = 0;
        showNextHint();
        sampleStep = 5;
    }

    public void submitImages(View view) {
        if (faceAdapter != null) {
            List<File> allData = faceAdapter.getData();
            if (allData != null) {
                // upload all face images
                FaceImageUploader faceImageUploader = new FaceImageUploader(this, Global.UPLOAD_FACE_IMAGES_URL, BaseHttpManager.DataType.JSON);
                faceImageUploader.setShowProgress(false);
                faceImageUploader.setTimeout(20);
                loadingDialog.showWithAnimation();
                // The bearer token comes from preferences, with an empty default when none is
                // stored.
                faceImageUploader.addHeader("Authorization", "Bearer " + SPUtils.getInstance().getString("access_token", ""));
                MultipartEntity multiEntity = new MultipartEntity();
                for (File image : allData) {
                    multiEntity.addPart("file", new FileBody(image));
                }
                faceImageUploader.setCallback(new BaseHttpManager.HttpCallback<String>() {
                    @Override
                    public void onSuccess(String str) {
                        // A non-empty reply is passed unchanged to the second request, and the
                        // loading dialog stays until that request finishes.
                        if (!TextUtils.isEmpty(str)) {
                            Log.e("app_debug", "str = " + str);
                            uploadSampleFaces(str);
                        }
                        else {
                            UITools.showToast(SamplingFacesActivity.this, "提交数据失败");
                            loadingDialog.dismiss();
                        }
                    }

                    @Override
                    public void onFailure(String strMsg, int errorNo) {
                        loadingDialog.dismiss();
                        UITools.showToast(SamplingFacesActivity.this, "提交数据失败");
                    }
                });
                faceImageUploader.postEntity(multiEntity);
            }
        }
    }

    private void uploadSampleFaces(String str) {
        FaceSampleRequest sampleAdder = new FaceSampleRequest(SamplingFacesActivity.this, Global.ADD_FACE_SAMPLE_URL, BaseHttpManager.DataType.JSON);
        sampleAdder.setShowProgress(false);
        sampleAdder.addHeader("Authorization", "Bearer " + SPUtils.getInstance().getString("access_token", ""));
        sampleAdder.setCallback(new BaseHttpManager.HttpCallback<Integer>() {
            @Override
            public void onSuccess(Integer resultCode) {
                loadingDialog.dismiss();
                // Only result code 10001 counts as success. It records had_samples in preferences
                // and closes the screen, whose onDestroy then deletes the local images.
                if (resultCode != null && resultCode == 10001) {
                    UITools.showToast(SamplingFacesActivity.this, "提交数据成功");
                    SPUtils.getInstance().setBoolean("had_samples", true);
                    finish();
                }
                else {
                    UITools.showToast(SamplingFacesActivity.this, "提交数据失败");
                }
            }

            @Override
            public void onFailure(String strMsg, int errorNo) {
                loadingDialog.dismiss();
                Log.e("app_debug", "add sample error: " + strMsg);
                UITools.showToast(SamplingFacesActivity.this, "提交数据失败");
            }
        });
        AjaxParams params = new AjaxParams();
        // The first request's reply is sent as the form field face_samples in a POST.
        params.put("face_samples", str);
        sampleAdder.request(params, BaseHttpManager.Method.POST);
    }

    public void reset(View view) {
        // clear captured face images
        if (faceAdapter != null) {
            // Files are deleted before the list is cleared, since deleteCapturedFiles reads the
            // adapter's list.
            deleteCapturedFiles();
            faceAdapter.getData().clear();
            faceAdapter.setDeleteVisible(false);
            faceAdapter.notifyDataSetChanged();
            // Back to step 0, so showNextHint shows the first hint and sets the step to 1,
            // restarting the five-pose sequence.
            sampleStep = 0;
            if (faceView != null) {
                faceView.clearFaces();
            }
            showNextHint();
        }
        cameraView.setVisibility(View.GONE);
        cameraView.setVisibility(View.VISIBLE);
    }

    private void deleteCapturedFiles() {
        // clear captured face images
        if (faceAdapter != null) {
            List<File> allData = faceAdapter.getData();
            if (allData != null) {
                for (File file : allData) {
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
        }
    }

    private void showNextHint() {
        // Past step 4 only the counter moves, which is how the fifth capture reaches 6 without a
        // hint.
        if (cameraView != null && sampleStep <= 4) {
            String hint = hints[sampleStep];
            sampleStep++;
            if (!TextUtils.isEmpty(hint)) {
                UITools.showTopToast(this, hint);
                cameraView.shouldPause = true;
            }
            // A background thread clears the pause after five seconds; each hint starts its own
            // thread, and nothing cancels an earlier one.
            new Thread() {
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
        else {
            sampleStep++;
        }
    }

    @Override
    protected void onDestroy() {
        // Captured images are deleted here whether or not they were submitted.
        super.onDestroy();
        // stop shake detector
        stopShakeDetector();
        // clear captured face images
        deleteCapturedFiles();
    }
}
