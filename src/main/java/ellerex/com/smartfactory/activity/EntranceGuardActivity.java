/*
 * Unlocks a door by face recognition. When CameraView reports a detected face as a Bitmap, the
 * image is scaled, written to a JPEG and POSTed with a bearer token to the recognition endpoint. A
 * 10001 reply sends an open-door POST to the phone's gateway address, plays a sound with a
 * vibration and closes the screen. Any other reply shows a message and resets the camera for
 * another try. A shake detector tells the camera to drop frames while the phone moves, and a bell
 * button reuses the gateway manager. onDestroy unregisters the sensor, releases the sound pool and
 * deletes every saved capture.
 */
package ellerex.com.smartfactory.activity;

import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import ellerex.com.smartfactory.R;
import ellerex.com.smartfactory.listener.ShakeDetector;
import ellerex.com.smartfactory.constant.Global;
import ellerex.com.smartfactory.http.BaseHttpManager;
import ellerex.com.smartfactory.http.EntranceHttpManager;
import ellerex.com.smartfactory.utils.FileUtils;
import ellerex.com.smartfactory.utils.PhoneUtils;
import ellerex.com.smartfactory.utils.SPUtils;
import ellerex.com.smartfactory.utils.UITools;
import ellerex.com.smartfactory.view.CameraView;
import ellerex.com.smartfactory.view.FaceAreaView;
import ellerex.com.smartfactory.view.FaceView;
import ellerex.com.smartfactory.view.TitleView;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

public class EntranceGuardActivity extends BaseActivity {

    @ViewInject(id = R.id.camera_view)
    CameraView cameraView;

    @ViewInject(id = R.id.face_view)
    FaceView faceView;

    @ViewInject(id = R.id.face_area_view)
    FaceAreaView faceAreaView;

    @ViewInject(id = R.id.title_view)
    TitleView titleView;

    /**
     * Rebuilt on every recognizeFace call, so each attempt gets a fresh callback and a freshly
     * read token header.
     */
    private EntranceHttpManager recognizeManager;
    /**
     * Built once in setupViews and shared by the door and bell requests, so openDoorCallback
     * answers both.
     */
    private BaseHttpManager<Integer> openDoorManager;
    /**
     * Overwritten by each detection; recognizeFace uploads whatever it points to at that moment.
     */
    private File captureFile;

    private SoundPool soundPool;
    /**
     * Stays 0 until initSound assigns the loaded id, and playSuccessFeedback skips both the
     * vibration and the sound while it is 0.
     */
    private int soundId = 0;
    /**
     * Set by ringBtnClick and cleared in both openDoorCallback branches, so only one bell request
     * is pending at a time. A door reply clears it too, because the callback is shared.
     */
    private boolean ringInProgress = false;
    private String gatewayUrl;
    private String openDoorUrl;
    private boolean doorOpenEnabled = true;
    private ShakeDetector shakeDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The permission check runs before setContentView, so a refused camera finishes the
        // activity before the views, detector and sound pool are created.
        if (!PhoneUtils.checkCameraPermission()) {
            UITools.showLongToast(this, "无法打开摄像头，请在设置中允许工厂宝打开摄像头");
            finish();
            return;
        }

        setContentView(R.layout.activity_entrance_guard);
        // Fills the @ViewInject fields, which setupViews and the listeners dereference, so it must
        // run before them.
        FinalActivity.initInjectedView(this);

        initShakeDetector();

        setupViews();
        initSound();
    }

    private void setupViews() {
        titleView.setLeftBtnVisible(true);
        titleView.setTitle("WiFi门禁");

        // Both gateway endpoints use plain http on the host that PhoneUtils.getGateway returns;
        // the door path is appended to that host.
        gatewayUrl = "http://" + PhoneUtils.getGateway(this);
        openDoorUrl = gatewayUrl + "/cgi-bin/luci/acmeco/open";

        openDoorManager = new EntranceHttpManager(this, openDoorUrl, BaseHttpManager.DataType.JSON);
        // No progress dialog is shown for door and bell POSTs, unlike the recognition request.
        openDoorManager.setShowProgress(false);
        openDoorManager.setCallback(openDoorCallback);

        cameraView.setFaceView(faceView);
        cameraView.setFaceAreaView(faceAreaView);

        // Every later step hangs off this listener: detection leads to saving, then upload, then
        // the door or a camera reset.
        cameraView.setOnFaceDetectedListener(faceCaptureListener);
    }

    private CameraView.CameraCallback faceCaptureListener = new CameraView.CameraCallback() {
        @Override
        public void onFaceDetected(Bitmap bm) {
            // The file must be written before recognizeFace, which reads captureFile when it
            // builds the upload.
            captureFile = saveScaledBitmap(bm);
            recognizeFace();
        }

        @Override
        public void onTooDark() {
            UITools.showTopToast(EntranceGuardActivity.this, "请到明亮点的地方继续打卡");
        }
    };

    private ShakeDetector.ShakeListener frameListener = new ShakeDetector.ShakeListener() {
        @Override
        public void onShake() {

        }

        @Override
        public void onMoveStateChanged(boolean shouldDropFrame) {
            // Movement state goes straight into the camera's shouldDropFrame flag, so frames are
            // skipped while the detector reports motion.
            if (cameraView != null)
                cameraView.shouldDropFrame = shouldDropFrame;
        }
    };

    private void initSound() {
        // With one stream at most, a new play takes the place of a sound that is still playing.
        // load returns the id at once while decoding continues.
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        soundId = soundPool.load(this, R.raw.success, 1);
    }

    private void playSuccessFeedback() {
        if (soundPool != null && soundId != 0) {
            PhoneUtils.vibrateOnce(this, 500);
            // Full left and right volume, priority 1, loop 0 so the sound plays once, and rate 1
            // for normal speed.
            soundPool.play(soundId, 1, 1, 1, 0, 1);
        }
    }

    private BaseHttpManager.HttpCallback<Integer> openDoorCallback = new BaseHttpManager.HttpCallback<Integer>() {
        @Override
        public void onSuccess(Integer data) {
            // Cleared before the reply is checked, so a failed or unexpected answer still lets the
            // bell be pressed again.
            ringInProgress = false;
            // 10001 is the server's success code
            if (data != null && data.intValue() == 10001) {
                if (doorOpenEnabled) {
                }
            } else {
                // Null or any code other than 10001 lands here with the same toast as a transport
                // failure.
                UITools.showToast(EntranceGuardActivity.this, "请求失败");
            }
        }

        @Override
        public void onFailure(String errorMsg, int errorNO) {
            ringInProgress = false;
            UITools.showToast(EntranceGuardActivity.this, "请求失败");
        }
    };

    private void recognizeFace() {
        String url = Global.ENTRANCE_GUARD_URL;
        recognizeManager = new EntranceHttpManager(this, url, BaseHttpManager.DataType.JSON);
        recognizeManager.setShowProgress(true);
        recognizeManager.setProgressMessage("请稍等...");
        // The stored access token goes in an Authorization header here, while the gateway requests
        // send it as a form field.
        recognizeManager.addHeader("Authorization", "Bearer " + SPUtils.getInstance().getString("access_token", ""));
        recognizeManager.setCallback(new BaseHttpManager.HttpCallback<Integer>() {
            @Override
            public void onSuccess(Integer data) {
                if (data != null) {
                    // Only 10001 opens the door; null, any other code and onFailure all go to
                    // onRecognitionFailed.
                    if (data.intValue() == 10001) {
                        openDoor();
                    } else {
                        onRecognitionFailed();
                    }
                } else {
                    onRecognitionFailed();
                }
            }

            @Override
            public void onFailure(String errorMsg, int errorNO) {
                Log.e("jdoe", "checkin failure, msg = " + errorMsg);
                onRecognitionFailed();
            }
        });
        AjaxParams params = new AjaxParams();

        try {
            // If the file cannot be opened, the exception is only printed and the POST is still
            // sent without the face part.
            params.put("face", captureFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        recognizeManager.request(params, BaseHttpManager.Method.POST);
    }

    private void openDoor() {
        // Feedback plays and the activity finishes right after the door request is issued, without
        // waiting for openDoorCallback.
        sendOpenDoorRequest();
        playSuccessFeedback();
        finish();
    }

    private void onRecognitionFailed() {
        UITools.showTopToast(this, "无法识别身份");
        if (cameraView != null) {
            // reset lets the camera look for the next face after a rejected one.
            cameraView.reset();
        }
    }

    private void sendOpenDoorRequest() {
        AjaxParams params = new AjaxParams();
        // The door and bell requests differ only in the "open" value; type and token are the same.
        params.put("open", "door");
        params.put("type", "phone");
        params.put("access_token", SPUtils.getInstance().getString("access_token", ""));
        openDoorManager.request(params, BaseHttpManager.Method.POST);
    }

    public void ringBtnClick(View view) {
        // The guard drops taps while a bell request is pending; the flag is set after request()
        // returns.
        if (!ringInProgress) {
            AjaxParams params = new AjaxParams();
            params.put("open", "bell");
            params.put("type", "phone");
            params.put("access_token", SPUtils.getInstance().getString("access_token", ""));
            openDoorManager.request(params, BaseHttpManager.Method.POST);
            ringInProgress = true;
        }
    }

    private void initShakeDetector() {
        shakeDetector = new ShakeDetector(this);
        shakeDetector.setListener(frameListener);
    }

    private void releaseShakeDetector() {
        if (shakeDetector != null) {
            shakeDetector.unregisterSensor();
        }
    }

    private File saveScaledBitmap(Bitmap bm) {
        int width = bm.getWidth();
        int height = bm.getHeight();

        int newWidth = -1;
        int newHeight = -1;

        // scale so that the shorter side becomes 200px
        if (width > height) {
            newHeight = 200;
            // The long side scales with integer division. For example, 640x480 takes this branch
            // and gives 266x200, since 640*200/480 = 266.67 rounds down. A portrait 480x640 gives
            // 200x266, and a square image falls to the else branch as 200x200.
            newWidth = width * newHeight / height;
        } else {
            newWidth = 200;
            newHeight = height * newWidth / width;
        }

        Log.e("jdoe", String.format("newWidth = %d, newHeight = %d\n", newWidth, newHeight));

        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bm, newWidth, newHeight, true);

        String phone = SPUtils.getInstance().getString("phone_number", "");

        // The file name is the stored phone number, an underscore and the current millis, so
        // captures taken in the same millisecond would share a name.
        File file = new File(FileUtils.getCheckinImagesDir() + File.separator + phone + "_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream fos = null;
        try {
            // IO errors are only printed, and the file is returned either way, so recognizeFace
            // uploads whatever was written.
            fos = new FileOutputStream(file);
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, Global.IMAGE_COMPRESS_QUALITY, fos);
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    private void clearCheckinImages() {
        // Deletes every entry in the check-in images directory, including captures from earlier
        // sessions; listFiles returns null when the path is not a readable directory.
        File dir = new File(FileUtils.getCheckinImagesDir());
        if (dir != null) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File f : files) {
                    if (f.exists()) {
                        f.delete();
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // onDestroy also runs after the early finish in onCreate, which is why the detector and
        // sound pool are null-checked.
        super.onDestroy();
        releaseShakeDetector();
        clearCheckinImages();
        if (soundPool != null) {
            soundPool.release();
        }
    }
}
