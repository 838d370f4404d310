/*
 * Walks the user through five face captures, each with an on-screen hint, then uploads them and
 * registers the result as the user's face sample. The camera view reports captures and warnings to
 * faceCallback. A saved capture calls advanceStep, which bumps sampleCount, updates the hint and
 * pauses frame delivery for five seconds through pauseForCooldown, while the shake detector tells
 * the camera to drop frames whenever the device is moving. After the fifth saved capture the
 * preview stops and a popup shows the files, from which the user can submit, recapture from a
 * count the popup gives, or start over. Submission is two requests in order: a multipart upload of
 * all files, then a post of the upload's response string, and only a result of 10001 marks
 * sampling as done and closes the screen.
 */
package ellerex.com.smartfactory.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import internal.org.apache.http.entity.mime.MultipartEntity;
import internal.org.apache.http.entity.mime.content.FileBody;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import ellerex.com.smartfactory.R;
import ellerex.com.smartfactory.constant.Global;
import ellerex.com.smartfactory.http.BaseHttpManager;
import ellerex.com.smartfactory.http.FaceImageUploader;
import ellerex.com.smartfactory.http.FaceSampleRequest;
import ellerex.com.smartfactory.listener.ShakeDetector;
import ellerex.com.smartfactory.utils.FileUtils;
import ellerex.com.smartfactory.utils.SPUtils;
import ellerex.com.smartfactory.utils.UITools;
import ellerex.com.smartfactory.view.CountDownProgressBar;
import ellerex.com.smartfactory.view.FaceAreaView;
import ellerex.com.smartfactory.view.FaceView;
import ellerex.com.smartfactory.view.LoadingDialog;
import ellerex.com.smartfactory.view.RecordFacesCameraView;
import ellerex.com.smartfactory.view.ShowSamplesPopWin;
import ellerex.com.smartfactory.view.TitleView;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

public class SamplingFacesActivity2 extends BaseActivity {
    @ViewInject(id = R.id.title_view)
    TitleView titleView;
    @ViewInject(id = R.id.record_faces_camera_view)
    RecordFacesCameraView cameraView;
    @ViewInject(id = R.id.face_view)
    FaceView faceView;
    @ViewInject(id = R.id.face_area_view)
    FaceAreaView faceAreaView;
    @ViewInject(id = R.id.top_hint_tv)
    TextView hintTextView;
    @ViewInject(id = R.id.count_down_progress_bar)
    CountDownProgressBar countDownProgressBar;

    /**
     * Number of the step shown so far; advanceStep both reads it as the index into hints and
     * increments it, so it runs from 1 to 5 during capture and is 6 once all five images are
     * taken.
     */
    private int sampleCount = 0;
    /**
     * Set when the user chooses to recapture from the popup; while true, advanceStep skips the
     * hint toast, and it is cleared when a round completes.
     */
    private boolean isRetrying = false;
    /**
     * Files saved by saveBitmap, in capture order; this list is passed to the popup and to
     * submitSamples.
     */
    private List<File> sampleFiles = new ArrayList<>();
    private ShowSamplesPopWin samplesPopWin;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on for the whole capture session, including the five-second pauses
        // between steps.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_sampling_faces2);
        // Binds the @ViewInject fields; it must follow setContentView so the ids resolve, and
        // precede initViews, which uses those fields.
        FinalActivity.initInjectedView(this);
        initViews();
    }

    private void initViews() {
        titleView.setLeftBtnVisible(true);
        titleView.setTitle("人脸采样");
        cameraView.setFaceView(faceView);
        cameraView.setFaceAreaView(faceAreaView);
        cameraView.setOnFaceDetectedListener(faceCallback);
        loadingDialog = new LoadingDialog(this, R.style.MyDialogTheme);
        loadingDialog.setMessage("正在提交数据...");
        samplesPopWin = new ShowSamplesPopWin(this);
        samplesPopWin.setOnBtnsClickListener(new ShowSamplesPopWin.SamplesPopWinListener() {
            @Override
            public void onSubmit(boolean canSubmit) {
                // canSubmit comes from the popup; false means the user wants to recapture,
                // continuing from the count the popup returns instead of from zero.
                if (canSubmit) {
                    submitSamples(sampleFiles);
                } else {
                    // advanceStep indexes hints with this count, so a value from 0 to 4 resumes
                    // capture at that step, while anything above 4 completes the round again at
                    // once.
                    sampleCount = samplesPopWin.getCount();
                    samplesPopWin.dismiss();
                    // Suppresses the hint toast for the resumed steps; the label still shows which
                    // image is being captured.
                    isRetrying = true;
                    if (faceView != null) {
                        faceView.clearFaces();
                    }
                    //隐藏后重新显示相机视图
                    cameraView.setVisibility(View.GONE);
                    cameraView.setVisibility(View.VISIBLE);
                    advanceStep();
                }
            }

            @Override
            public void onReset() {
                // Starting over: the count goes back to 0, so the next advanceStep shows the first
                // hint and image 1 of 5.
                samplesPopWin.reset();
                sampleCount = 0;
                if (faceView != null) {
                    faceView.clearFaces();
                }
                //隐藏后重新显示相机视图
                cameraView.setVisibility(View.GONE);
                cameraView.setVisibility(View.VISIBLE);
                advanceStep();
            }
        });
        // Shows the first hint and starts the first five-second pause before any capture is
        // accepted.
        advanceStep();
        initShakeDetector();
    }

    private ShakeDetector shakeDetector;
    /**
     * Only the movement state is used: it is forwarded to the camera view, which drops frames
     * while the flag is true. Shakes themselves are ignored.
     */
    private ShakeDetector.ShakeListener frameListener = new ShakeDetector.ShakeListener() {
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

    private void initShakeDetector() {
        shakeDetector = new ShakeDetector(this);
        shakeDetector.setListener(frameListener);
    }

    /**
     * Called from onDestroy so the sensor listener does not outlive the activity.
     */
    private void releaseShakeDetector() {
        if (shakeDetector != null) {
            shakeDetector.unregisterSensor();
        }
    }

    /**
     * A capture is saved and may advance the step, while low brightness or a face that is too
     * small only restarts the five-second pause and shows a warning, leaving the step unchanged.
     */
    private RecordFacesCameraView.FaceDetectionListener faceCallback
            = new RecordFacesCameraView.FaceDetectionListener() {
        @Override
        public void onFaceCaptured(Bitmap bm) {
            // The step advances only when the image was saved; after a null bitmap or a failed
            // write the same pose is captured again.
            if (saveBitmap(bm)) {
                advanceStep();
            }
        }

        @Override
        public void onLowBrightness() {
            pauseForCooldown();
            UITools.showTopToast(SamplingFacesActivity2.this, "图片太暗，请到明亮的地方继续采样");
        }

        @Override
        public void onFaceTooSmall() {
            pauseForCooldown();
            UITools.showTopToast(SamplingFacesActivity2.this, "人脸太小，请靠近屏幕");
        }
    };

    /**
     * Scales the capture down to at most 500 pixels wide, keeping the aspect ratio, and writes it
     * as a JPEG named by the current time in milliseconds into the record-face folder. Returns
     * whether the file was written. Example: a 1280x720 bitmap becomes 500 wide and 500*720/1280 =
     * 281.25, cut to 281, high.
     */
    private boolean saveBitmap(Bitmap bm) {
        if (bm != null) {
            int realWidth = bm.getWidth();
            int realHeight = bm.getHeight();
            int width = realWidth;
            int height = realHeight;
            // Images 500 pixels wide or narrower keep their size; createScaledBitmap is still
            // called, with the same dimensions.
            if (realWidth > 500) {
                width = 500;
                height = (int) (width * realHeight * 1.0f / realWidth);
            }
            Bitmap bitmap = Bitmap.createScaledBitmap(bm, width, height, true);//缩放图片
            try {
                // Files go into the folder that onDestroy empties, so they last only as long as
                // this screen.
                File tempFile = new File(FileUtils.getRecordFaceDir() + File.separator + System.currentTimeMillis() + ".jpg");
                FileOutputStream fos = new FileOutputStream(tempFile);
                try {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, Global.IMAGE_COMPRESS_QUALITY, fos);
                    fos.flush();
                } finally {
                    // Closing in finally releases the stream even when compress or flush throws;
                    // the exception then reaches the catch below and nothing is added.
                    fos.close();
                }
                // Only files written without an exception are added.
                sampleFiles.add(tempFile);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    private String[] hints = new String[]{"请将脸部放入人脸检测区域", "请对准正脸", "请微笑一下", "请把脸往左边侧一点", "请把脸往右边侧一点"};

    private void advanceStep() {
        // Completion branch, reached after the fifth saved capture, when the fifth step has
        // already been shown. This branch sets the pause and starts no cooldown thread, and the
        // preview stops before the popup opens.
        if (sampleCount > 4) {
            cameraView.shouldPause = true;//停止发送图片
            sampleCount++;//多加一张
            UITools.showToast(this, "图片采集完毕");
            cameraView.stopPreview();//停止预览
            samplesPopWin.setFaceList(sampleFiles);
            samplesPopWin.showPopWin(this.getWindow().getDecorView(), true);
			isRetrying = false;
        } else {
            // The hint is read before the increment, so hints[0] goes with image 1. For example,
            // with sampleCount 2, hints[2] is shown and the label reads image 3 of 5.
            String hint = hints[sampleCount];
			hintTextView.setText("正在采集第" + (++sampleCount) + "张图片，共5张");
            if (!TextUtils.isEmpty(hint)) {
                if (!isRetrying) {
                    UITools.showTopToast(SamplingFacesActivity2.this, hint);
                }
            }
            pauseForCooldown();
        }
    }

    /**
     * Stops the camera view from sending frames and starts a thread that clears the flag after
     * 5000 ms; each call starts its own thread.
     */
    private void pauseForCooldown() {
        cameraView.shouldPause = true;//停止发送图片
        new Thread(){
            @Override
            public void run() {
                try {
                    sleep(5000);
                    if (cameraView != null) {
                        cameraView.shouldPause = false;//继续发送图片
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Uploads every file as a part named "file" in one multipart POST, with the stored access
     * token as a Bearer header. A non-empty response string is handed to addFaceSample while the
     * loading dialog stays up; an empty one or a failure dismisses it and shows an error. A null
     * list sends nothing and shows no dialog.
     */
    public void submitSamples(List<File> files) {
        if (files != null) {
            FaceImageUploader manager = new FaceImageUploader(this, Global.UPLOAD_FACE_IMAGES_URL, BaseHttpManager.DataType.JSON);
            manager.setShowProgress(false);
            // The uploader judges responses against 200 as the success code.
            manager.setSuccessCode(200);
            loadingDialog.showWithAnimation();
            manager.addHeader("Authorization", "Bearer " + SPUtils.getInstance().getString("access_token", ""));
            MultipartEntity entity = new MultipartEntity();
            for (File f : files) {
                entity.addPart("file", new FileBody(f));
            }
            manager.setCallback(new BaseHttpManager.HttpCallback<String>() {

                @Override
                public void onSuccess(String str) {
                    if (!TextUtils.isEmpty(str)) {
                        Log.e("sampling", "str = " + str);
                        addFaceSample(str);
                    } else {
                        UITools.showToast(SamplingFacesActivity2.this, "提交数据失败");
                        loadingDialog.dismiss();
                    }
                }

                @Override
                public void onFailure(String errorMsg, int errorNO) {
                    loadingDialog.dismiss();
                    UITools.showToast(SamplingFacesActivity2.this, "提交数据失败");
                }
            });
            manager.postEntity(entity);
        }
    }

    private void addFaceSample(String str) {
        // Second request of the submission, posting the upload's response as the face_samples
        // field. The loading dialog is dismissed on every outcome. Only a result equal to 10001
        // stores had_samples as true and closes the screen; otherwise the popup stays open so the
        // user can submit again.
        FaceSampleRequest manager = new FaceSampleRequest(this, Global.ADD_FACE_SAMPLE_URL, BaseHttpManager.DataType.JSON);
        manager.setShowProgress(false);
        manager.addHeader("Authorization", "Bearer " + SPUtils.getInstance().getString("access_token", ""));
        manager.setCallback(new BaseHttpManager.HttpCallback<Integer>() {
            @Override
            public void onSuccess(Integer integer) {
                loadingDialog.dismiss();
                if (integer != null && integer == 10001) {
                    samplesPopWin.dismiss();
                    UITools.showToast(SamplingFacesActivity2.this, "提交数据成功");
                    //提交成功
                    SPUtils.getInstance().setBoolean("had_samples", true);
                    finish();
                } else {
                    UITools.showToast(SamplingFacesActivity2.this, "提交数据失败");
                }
            }

            @Override
            public void onFailure(String errorMsg, int errorNO) {
                loadingDialog.dismiss();
                Log.e("sampling", "add sample error: " + errorMsg);
                UITools.showToast(SamplingFacesActivity2.this, "提交数据失败");
            }
        });
        AjaxParams params = new AjaxParams();
        params.put("face_samples", str);
        manager.request(params, BaseHttpManager.Method.POST);
    }

    @Override
    protected void onDestroy() {
        // Besides releasing the sensor, this removes every file in the record-face folder, not
        // only those in sampleFiles, whether or not they were submitted.
        super.onDestroy();
        releaseShakeDetector();
        File cacheDir = new File(FileUtils.getRecordFaceDir());
        if (cacheDir != null) {
            // listFiles returns null when the path is not a readable directory, which the check
            // below covers.
            File[] files = cacheDir.listFiles();
            if (files != null) {
                for (File f : files) {
                    if (f.exists()) {
                        f.delete();
                    }
                }
            }
        }
    }
}
