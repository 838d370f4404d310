/*
 * Records a portrait video of at most ten seconds from the back or front camera and returns the
 * file's path and length in seconds to the calling screen. onCreate opens the back camera. The
 * surface callbacks size the preview, start it, and release the camera when the surface goes away.
 * Each take builds a fresh MediaRecorder in prepareRecorder, bound to the shared camera, and
 * either the record button or the chronometer's ten-second check stops it. showSaveDialog then
 * either hands the file back with RESULT_OK, or deletes it and reopens the camera with a new idle
 * recorder. The camera, mediaRecorder and the isRecording, isPreviewing and isBackCamera flags are
 * shared by all these paths.
 */
package ellerex.com.smartfactory.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.VideoView;

import java.io.File;
import java.io.IOException;
import java.util.List;

import ellerex.com.smartfactory.R;
import ellerex.com.smartfactory.utils.FileUtils;
import ellerex.com.smartfactory.utils.PhoneUtils;
import ellerex.com.smartfactory.utils.UITools;
import ellerex.com.smartfactory.view.TitleView;
import ellerex.com.smartfactory.view.MessageDialog;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class RecorderVideoActivity extends BaseActivity implements MediaRecorder.OnErrorListener, MediaRecorder.OnInfoListener,
        SurfaceHolder.Callback, View.OnClickListener {
    @ViewInject(id = R.id.title_view)
    TitleView titleView;
    @ViewInject(id = R.id.video_view)
    VideoView videoView;
    @ViewInject(id = R.id.record_btn)
    ImageButton recordButton;
    @ViewInject(id = R.id.chronometer)
    Chronometer chronometer;
    @ViewInject(id = R.id.switch_camera_btn)
    ImageButton switchCameraButton;

    /**
     * True from the start of a take until the button or the ten-second check stops it;
     * prepareRecorder reads it to decide whether to unlock the camera for the recorder.
     */
    private boolean isRecording = false;
    /**
     * Gates tap-to-focus on the video view; it is cleared when the surface is destroyed or a take
     * is stopped by the button.
     */
    private boolean isPreviewing = false;
    /**
     * Decides which camera is reopened after the surface returns, after a switch or after a
     * discarded take, and which orientation hint the recorder gets.
     */
    private boolean isBackCamera;
    private Camera camera;
    private MediaRecorder mediaRecorder;
    /**
     * Path of the file the current recorder writes; showSaveDialog and the next prepareRecorder
     * call both read it.
     */
    private String videoFilePath;
    /**
     * Whole seconds of the current take, updated on each chronometer tick and returned to the
     * caller as the duration.
     */
    private int recordedSeconds = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recorder_video);
        FinalActivity.initInjectedView(this);
        initViews();
        // Without an SD card the screen closes; otherwise the surface callbacks are registered and
        // the back camera is opened before the surface exists.
        checkSdCardAndOpenCamera();
    }

    private void initViews() {
        titleView.setTitle("录制视频");
        titleView.setLeftBtnVisible(true);
        recordButton.setOnClickListener(this);
        switchCameraButton.setOnClickListener(this);
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any tap during preview asks for a one-shot autofocus with no callback; returning
                // false leaves the touch unconsumed.
                if (isPreviewing) {
                    try {
                        if (camera != null) {
                            camera.autoFocus(null);
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return false;
            }
        });
        chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                // Elapsed time since the base set when the take started, truncated to whole
                // seconds, so 9.8 seconds gives 9.
                recordedSeconds = (int) ((SystemClock.elapsedRealtime() - chronometer.getBase()) / 1000); // 秒
                // The recorder is also capped at ten seconds, but onInfo does nothing, so the
                // screen state is reset here.
                if (recordedSeconds >= 10) { // 超过10秒结束录像
                    chronometer.stop();
                    UITools.showToast(RecorderVideoActivity.this, "最多只能录制10秒");
                    isRecording = false;
                    recordButton.setImageResource(R.drawable.video_recorder_start_btn);
                    switchCameraButton.setEnabled(true);
                    try {
                        // An IllegalStateException from any of these steps skips the rest, and the
                        // finally block still offers the file.
                        mediaRecorder.stop();
                        mediaRecorder.release();
                        mediaRecorder = null;
                        camera.stopPreview();
                    }
                    catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    finally {
                        showSaveDialog();
                    }
                }
            }
        });
    }

    private void checkSdCardAndOpenCamera() {
        if (!PhoneUtils.hasSDCard()) {
            UITools.showToast(RecorderVideoActivity.this, "没有SD卡无法录制视频");
            finish();
        }
        else {
            videoView.getHolder().addCallback(this);
            if (camera == null) {
                // 创建后置摄像头
                camera = Camera.open();
                isBackCamera = true;
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The camera that surfaceDestroyed released is opened again when the screen comes back.
        if (camera == null) {
            camera = Camera.open(isBackCamera ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT);
        }
        if (camera != null) {
            try {
                // If no size falls in the range getOptimalPreviewSize accepts, the camera keeps
                // its own preview size and the view keeps its layout size.
                Camera.Size size = getOptimalPreviewSize(camera);
                if (size != null) {
                    Log.e("app_debug", String.format("getPreviewSize: width = %d, height = %d", size.width, size.height));
                    int width = size.width;
                    int height = size.height;
                    Camera.Parameters parameters = camera.getParameters();
                    parameters.setPreviewSize(width, height);
                    camera.setParameters(parameters);
                    // update videoView layout
                    int screenWidth = PhoneUtils.getScreenSize(RecorderVideoActivity.this).x;
                    // Sizes are landscape but the display is turned 90 degrees, so the height is
                    // the long side scaled by screen width over the short side: a 640x480 preview
                    // on a 1080-pixel-wide screen gives 640 * 1080 / 480 = 1440.
                    int screenHeight = width * screenWidth / height;
                    ViewGroup.LayoutParams layoutParams = videoView.getLayoutParams();
                    layoutParams.width = screenWidth;
                    layoutParams.height = screenHeight;
                    videoView.setLayoutParams(layoutParams);
                }
                camera.setDisplayOrientation(90); // 竖屏
                camera.setPreviewDisplay(holder);
                camera.startPreview();
                // Set only once preview has started; an IOException from setPreviewDisplay skips
                // this and leaves tap-to-focus off.
                isPreviewing = true;
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (camera != null) {
            // Each surface size change requests one autofocus.
            camera.autoFocus(null);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        try {
            if (camera != null) {
                // Preview stops and the surface is detached before release, and the null camera
                // tells surfaceCreated to open one again.
                camera.stopPreview();
                camera.setPreviewDisplay(null);
                camera.release();
                camera = null;
                isPreviewing = false;
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void switchCamera() {
        // Nothing changes without a front camera. With one, the current camera is released, the
        // other facing is opened, and a new idle recorder is prepared for it.
        if (!PhoneUtils.hasFrontCamera()) {
            UITools.showToast(this, "没有前置摄像头，无法切换");
        }
        else {
            // If no camera is open, for example while the surface is gone, the switch does
            // nothing.
            if (camera != null) {
                try {
                    camera.stopPreview();
                    camera.release();
                    camera = null;
                    // The flag flips before open so that surfaceCreated and prepareRecorder use
                    // the new facing.
                    if (isBackCamera) {
                        // open front Camera
                        isBackCamera = false;
                        camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
                    }
                    else {
                        // open back Camera
                        isBackCamera = true;
                        camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
                    }
                    camera.setDisplayOrientation(90);
                    camera.setPreviewDisplay(videoView.getHolder());
                    camera.startPreview();
                    isPreviewing = true;
                    // isRecording is false here because the switch button is disabled during a
                    // take, so the camera stays locked.
                    prepareRecorder();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private Camera.Size getOptimalPreviewSize(Camera camera) {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
            if (sizes != null) {
                // Sizes are reported landscape, so the short side must lie in 480 to 720, and the
                // first size with the lowest long-to-short ratio under 2.0 wins. For example,
                // 640x480 gives 1.33 and beats 1280x720 at 1.78, while 1920x1080 is skipped since
                // 1080 exceeds 720. With no size in range the result is null.
                int MIN_PREVIEW_SIZE = 480;
                int MAX_PREVIEW_SIZE = 720;
                Camera.Size optimalSize = null;
                float minRatio = 2.0f;
                for (Camera.Size size : sizes) {
                    int width = size.height; // disguise width to height
                    int height = size.width; // disguise height to width
                    if (width < MIN_PREVIEW_SIZE || width > MAX_PREVIEW_SIZE) {
                        continue;
                    }
                    // find preview size whose value of ration of width and height is minimum
                    float ratio = (height * 1.f / width);
                    if (ratio < minRatio) {
                        minRatio = ratio;
                        optimalSize = size;
                    }
                }
                return optimalSize;
            }
        }
        return null;
    }

    /**
     * Start order matters. The recorder is bound to the camera in prepareRecorder, which unlocks
     * the camera for a take just before prepare so the recorder can use it. The switch button is
     * disabled while recording because switchCamera releases the camera.
     */
    private void toggleRecording() {
        PhoneUtils.vibrateOnce(this, 100);
        if (!isRecording) {
            // start recorder
            isRecording = true;
            recordButton.setImageResource(R.drawable.video_recorder_stop_btn);
            try {
                // prepareRecorder sees isRecording true and unlocks the camera; if its prepare
                // fails, mediaRecorder is null, start throws, and the catch below restores the
                // idle state.
                prepareRecorder();
                camera.stopPreview();
                mediaRecorder.start();
                // The base is the start time, so each tick counts seconds of this take only.
                chronometer.setBase(SystemClock.elapsedRealtime());
                chronometer.start();
                switchCameraButton.setEnabled(false);
                isPreviewing = true;
            }
            catch (Exception e) {
                e.printStackTrace();
                // The take did not start, so the screen is ready to record again.
                isRecording = false;
                recordButton.setImageResource(R.drawable.video_recorder_start_btn);
            }
        }
        else {
            // stop recorder
            isRecording = false;
            isPreviewing = false;
            recordButton.setImageResource(R.drawable.video_recorder_start_btn);
            chronometer.stop();
            switchCameraButton.setEnabled(true);
            try {
                // Listeners are removed before stop so no late error or info event reaches this
                // screen.
                mediaRecorder.setOnErrorListener(null);
                mediaRecorder.setOnInfoListener(null);
                mediaRecorder.stop();
                mediaRecorder.reset();
                mediaRecorder.release();
                mediaRecorder = null;
                camera.stopPreview();
            }
            catch (RuntimeException e) {
                // stop throws when the take holds no data yet, e.g. stopped right after starting.
                e.printStackTrace();
            }
            finally {
                // showSaveDialog does nothing when no file was written at videoFilePath.
                showSaveDialog();
            }
        }
    }

    private void prepareRecorder() {
        // A recorder left from before, e.g. one prepared on switching camera or discarding a take
        // and never started, is released and its file deleted.
        if (mediaRecorder != null) {
            mediaRecorder.release();
            new File(videoFilePath).delete();
        }
        // Setter order follows the MediaRecorder state machine: camera and sources first, then
        // output format, then encoders, size, bit rate and output file, then prepare.
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setCamera(camera);
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        // Back camera frames get a 90-degree hint and front camera frames 270, so the file plays
        // upright in portrait.
        if (isBackCamera) {
            mediaRecorder.setOrientationHint(90);
        }
        else {
            mediaRecorder.setOrientationHint(270);
        }
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);

        // video size follows the chosen preview size, bit_rate is measured with bit/s
        Camera.Size size = getOptimalPreviewSize(camera);
        // The frame size is the same one getOptimalPreviewSize picks for the preview. When it
        // picks none, the preview keeps the camera's own size and the video takes that.
        if (size == null) {
            size = camera.getParameters().getPreviewSize();
        }
        int videoWidth = size.width;
        int videoHeight = size.height;
        mediaRecorder.setVideoSize(videoWidth, videoHeight);
        // 384 * 1024 = 393216 bits per second.
        mediaRecorder.setVideoEncodingBitRate(384 * 1024);
        // Named by the current time in milliseconds under the record directory.
        videoFilePath = FileUtils.getRecordVideoPath() + File.separator + System.currentTimeMillis() + ".mp4";
        mediaRecorder.setOutputFile(videoFilePath);
        mediaRecorder.setMaxDuration(10 * 1000); // max record time is 10s
        mediaRecorder.setPreviewDisplay(videoView.getHolder().getSurface());
        try {
            // A take hands the camera to the recorder, which needs it unlocked by prepare. The
            // sizes above are read while it is still locked.
            if (isRecording) {
                camera.unlock();
            }
            // A failed prepare releases the recorder and leaves mediaRecorder null.
            mediaRecorder.prepare();
        }
        catch (IOException e) {
            e.printStackTrace();
            mediaRecorder.release();
            mediaRecorder = null;
            return;
        }
        // Listeners are attached only after a successful prepare.
        mediaRecorder.setOnErrorListener(this);
        mediaRecorder.setOnInfoListener(this);
    }

    /**
     * Recorder errors are ignored; a take ends only through the button or the chronometer check.
     */
    @Override
    public void onError(MediaRecorder mr, int what, int extra) {

    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {

    }

    @Override
    public void onClick(View v) {
        // Only the record and switch buttons register this listener.
        switch (v.getId()) {
            case R.id.record_btn:
                toggleRecording();
                break;
            case R.id.switch_camera_btn:
                switchCamera();
                break;
        }
    }

    private void showSaveDialog() {
        // Uses the path of the last prepared recorder; when no file exists there, no dialog
        // appears and the screen stays as it is.
        final File videoFile = new File(videoFilePath);
        if (videoFile.exists()) {
            MessageDialog msgDialog = new MessageDialog(RecorderVideoActivity.this);
            // Not cancelable, so the dialog closes only through OK or Cancel.
            msgDialog.setCancelable(false);
            msgDialog.setContent("确定要发送刚刚录制的视频吗？");
            msgDialog.setListener(new MessageDialog.OkCancelListener() {
                @Override
                public void onOk() {
                    // return video file path to the caller
                    Intent data = new Intent();
                    data.putExtra("video_file_path", videoFile.getAbsolutePath());
                    // Duration is the last whole-second count from the chronometer ticks.
                    data.putExtra("video_file_duration", recordedSeconds);
                    Log.e("app_debug", "video file path = " + videoFile.getAbsolutePath());
                    Log.e("app_debug", "video file duration = " + recordedSeconds);
                    setResult(RESULT_OK, data);
                    finish();
                }

                @Override
                public void onCancel() {
                    // delete the recorded video
                    videoFile.delete();
                    // restart video camera
                    if (camera != null) {
                        camera.stopPreview();
                        camera.release();
                        camera = null;
                    }
                    if (isBackCamera) {
                        camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
                    }
                    else {
                        camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
                    }
                    camera.setDisplayOrientation(90);
                    try {
                        camera.setPreviewDisplay(videoView.getHolder());
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                    camera.startPreview();
                    isPreviewing = true;
                    prepareRecorder();
                }
            });
            msgDialog.showDialog();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A take still running when the screen closes ends with its recorder.
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
        if (camera != null) {
            // The camera is released after the recorder that used it.
            camera.release();
            camera = null;
        }
    }
}
