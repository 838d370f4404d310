/*
 * Runs a face-recognition check-in screen. The check-in button checks the front camera, camera
 * permission, stored face samples, a verified check-in WiFi and its signal strength, then opens a
 * checking activity whose result becomes a success hint. A state machine in checkinStatus
 * (prepare, checking, success, failure) is driven by face detection, the water-wave timeout, shake
 * cancellation and the check-in type popup. Each change goes through updateUiByStatus, which
 * redraws the views and posts the state over EventBus. A captured face is scaled and saved as a
 * JPEG, then uploaded with device and location fields, and a failed upload is retried once against
 * the gateway. Notices are fetched from the server, cached locally (at most six), and shown from
 * the cache or as a default when the request fails or returns nothing.
 */
package ellerex.com.smartfactory.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ellerex.com.smartfactory.R;
import ellerex.com.smartfactory.activity.CheckingActivity;
import ellerex.com.smartfactory.activity.SamplingFacesActivity2;
import ellerex.com.smartfactory.listener.ShakeDetector;
import ellerex.com.smartfactory.constant.Global;
import ellerex.com.smartfactory.http.BaseHttpManager;
import ellerex.com.smartfactory.http.CheckinHttpManager;
import ellerex.com.smartfactory.http.NoticeManager;
import ellerex.com.smartfactory.model.NoticeBean;
import ellerex.com.smartfactory.utils.FileUtils;
import ellerex.com.smartfactory.utils.PhoneUtils;
import ellerex.com.smartfactory.utils.SPUtils;
import ellerex.com.smartfactory.utils.UITools;
import ellerex.com.smartfactory.utils.VerifyCheckinWifiUtils;
import ellerex.com.smartfactory.utils.WifiUtils;
import ellerex.com.smartfactory.view.CameraView;
import ellerex.com.smartfactory.view.CheckinTypePopup;
import ellerex.com.smartfactory.view.FaceView;
import ellerex.com.smartfactory.view.LoadingDialog;
import ellerex.com.smartfactory.view.ScrollAdView;
import ellerex.com.smartfactory.view.WaterWaveView;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalDb;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.simple.eventbus.EventBus;

/**
 * The view tree is inflated only once and cached in rootView, so injected fields, listeners and
 * the current state stay valid when onCreateView runs again for the same instance.
 */
public class CheckinFragment extends Fragment {

    /**
     * These values are stored in checkinStatus and posted as Integers under the
     * "checkinStatusChanged" tag, so subscribers depend on these exact numbers.
     */
    public static final int STATUS_PREPARE = 0;
    public static final int STATUS_CHECKING = 1;
    public static final int STATUS_CHECKIN_SUCCESS = 2;
    public static final int STATUS_CHECKIN_FAILURE = 3;

    /**
     * Matched in onActivityResult to recognise the result coming back from CheckingActivity.
     */
    private static final int REQUEST_CODE_CHECKIN = 300;

    // 注入的控件
    @ViewInject(id = R.id.camera_view)
    CameraView cameraView; // 摄像头, 顶部大布局控件
    @ViewInject(id = R.id.face_view)
    FaceView faceView; // 画脸, 顶部大布局控件
    @ViewInject(id = R.id.top_view)
    FrameLayout topView; // 顶部大布局控件
    @ViewInject(id = R.id.bottom_view)
    LinearLayout bottomView; // 底部大布局控件
    @ViewInject(id = R.id.scroll_ad_view)
    ScrollAdView scrollAdView; // 滚动通知控件
    @ViewInject(id = R.id.hint_linear)
    LinearLayout hintLinear;
    @ViewInject(id = R.id.hint_tv)
    TextView hintTv; // 提示文字
    @ViewInject(id = R.id.hint_img)
    ImageView hintImg;
    @ViewInject(id = R.id.hint_right_arrow)
    ImageView hintArrow;

    /**
     * click = "checkin" binds this button by name to the public checkin(View) method through the
     * injection framework, so that method's name and signature must stay as they are.
     */
    @ViewInject(id = R.id.checkin_btn, click = "checkin")
    ImageButton checkinBtn; // 打卡按钮

    // 人脸检测中的水波纹进度控件
    @ViewInject(id = R.id.water_wave_view)
    WaterWaveView waterWaveView;


    // 全局变量
    private int checkinStatus = STATUS_PREPARE; // 当前的状态

    /**
     * Cached inflated view; it is non-null after the first onCreateView, which keeps the injection
     * and registration steps from running twice.
     */
    private View rootView;
    /**
     * Replaced with a new instance each time the checking state is entered, and unregistered by
     * stopDetector in every other state.
     */
    private ShakeDetector detector;

    // 底部大布局的参数
    private LinearLayout.LayoutParams bottomParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, 0);

    // 顶部大布局的参数
    private LinearLayout.LayoutParams topParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, 0);

    private LoadingDialog loadingDialog; // 正在打卡的加载对话框
    private CheckinTypePopup popupWindow; // 选择打卡类型的 PopupWindow 控件
    /**
     * Set when a face is captured, read by submitDataToServer when it builds the upload, and
     * deleted after a server response or when the popup is cancelled.
     */
    private File imageFile; // 打卡时拍的照片
    private FinalDb db;
    private WifiUtils wifiUtils;
    /**
     * Last success message, kept so that updateWifiState can show it again after a later WiFi
     * check.
     */
    private String hintText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 注册框架: 一个用于 View 和 Event 注入，另外一个用于 EventBus 事件机制的框架
        if (rootView == null) {
            // Injection must follow inflation and come before initViews, because initViews uses
            // the injected fields.
            rootView = inflater.inflate(R.layout.fragment_checkin, container, false);
            FinalActivity.initInjectedView(this, rootView);
            // Registered once per instance, to match the single unregister in onDestroy.
            EventBus.getDefault().register(this); // 注册 EventBus 事件机制的框架
            // The database must exist before initViews, since loadNotices reads cached notices
            // from it straight away.
            db = FinalDb.create(getActivity()); // 创建一个数据库

            initViews(); // 初始化控件并加载通知
        } else if (rootView.getParent() != null) {
            // 缓存的rootView还在上次的父布局里,先移出再返回
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Checks quietly at start, without a dialog; the callback sets wifiConnected, which
        // checkin requires.
        verifyWifiState(false);
    }

    /**
     * The listener sends shakes to cancelCheckin and movement changes to CameraView's
     * frame-dropping flag.
     */
    private void initDetector() {
        detector = new ShakeDetector(getActivity());
        detector.setListener(detectorListener);
    }

    private void stopDetector() {
        if (detector != null) {
            detector.unregisterSensor();
        }
    }

    private void initViews() {
        loadNotices(); // 加载通知，连接服务器获取数据

        // Face captures advance the state to success, per-frame callbacks crop the preview, and
        // the wave reaching the top marks failure.
        cameraView.setOnFaceDetectedListener(cameraListener);
        cameraView.setOnDetectingListener(detectingListener);
        cameraView.setFaceView(faceView);
        waterWaveView.setOnWaterToTopListener(waterWaveListener);

        initPopupWindow(); // 选择打卡类型
        hintLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The hint row works as a retry button only while its arrow is visible, which
                // happens only in the not-connected branch of updateWifiState; other hints hide
                // the arrow, so taps on them do nothing.
                if (hintArrow.getVisibility() == View.VISIBLE) {
                    verifyWifiState(true);
                }
            }
        });

        wifiUtils = new WifiUtils(getActivity());
    }

    private void loadNotices() {
        // Shows cached notices at once so the ticker is filled while the network request is
        // running.
        showLocalNotices(); // 加载滚动通知的内容

        NoticeManager getNoticeHttpManager = new NoticeManager(getActivity(),
                Global.GET_NOTICE_LIST_URL, BaseHttpManager.DataType.JSON);
        // Bearer token from preferences; an empty string is sent when none is stored.
        getNoticeHttpManager.addHeader("Authorization", "Bearer " + SPUtils.getInstance().getString("access_token", ""));
        getNoticeHttpManager.setShowProgress(false);
        getNoticeHttpManager.setCallback(new BaseHttpManager.HttpCallback<List<NoticeBean>>() {
            @Override
            public void onSuccess(List<NoticeBean> data) {
                if (data != null && data.size() > 0) {
                    // Keeps at most six notices: a reply of 9 keeps the first 6, and those 6 are
                    // cached and shown.
                    if (data.size() > 6) {
                        data = data.subList(0, 6);
                    }

                    // The cache is replaced in full, so it always mirrors the latest non-empty
                    // reply.
                    db.deleteAll(NoticeBean.class);
                    for (NoticeBean bean : data) {
                        db.save(bean);
                    }
                    scrollAdView.setNotices(data);
                } else {
                    // An empty or null reply falls back to the cache rather than clearing the
                    // ticker.
                    showLocalNotices();
                }
            }

            @Override
            public void onFailure(String strMsg, int errorNo) {
                showLocalNotices();
            }
        });
        getNoticeHttpManager.request(null, BaseHttpManager.Method.GET);
    }

    private void showLocalNotices() {
        // When the cache is empty this falls back to a single built-in welcome notice.
        List<NoticeBean> localNoticeList = db.findAll(NoticeBean.class);

        if (localNoticeList != null && localNoticeList.size() > 0) {
            scrollAdView.setNotices(localNoticeList);
        } else {
            showDefaultNotice();
        }
    }

    private void showDefaultNotice() {
        List<NoticeBean> noticeList = new ArrayList<>();
        NoticeBean bean = new NoticeBean();
        bean.setTitle("欢迎使用工厂宝");
        bean.setContent("帮助您一键打卡，方便您在企业内部沟通和办公，欢迎使用");
        // The creation time is in seconds, dividing currentTimeMillis by 1000.
        bean.setCreated(System.currentTimeMillis() / 1000);
        noticeList.add(bean);

        scrollAdView.setNotices(noticeList);
    }

    /**
     * Built once. OK submits the captured photo and then returns to prepare while the upload
     * continues asynchronously. Cancel returns to prepare and deletes the photo.
     */
    private void initPopupWindow() {
        if (popupWindow == null) {
            popupWindow = new CheckinTypePopup(getActivity());
            popupWindow.setListener(new CheckinTypePopup.CheckinListener() {
                @Override
                public void onOk() {
                    submitDataToServer(); // 上传数据到 server
                    checkinStatus = STATUS_PREPARE;
                    updateUiByStatus(); // 更新几个控件的状态
                }

                @Override
                public void onCancel() {
                    checkinStatus = STATUS_PREPARE;
                    updateUiByStatus(); // 更新几个控件的状态
                    deleteImageFile();
                }
            });
        }
    }

    /**
     * 取消打卡
     */
    public void cancelCheckin(boolean needVibrate) {
        // Does nothing when already preparing. Otherwise it returns to prepare, which stops the
        // shake detector and collapses the preview, and closes the type popup in case it was shown
        // in the success state.
        if (checkinStatus != STATUS_PREPARE) {
            checkinStatus = STATUS_PREPARE;
            updateUiByStatus(); // 更新界面
            popupWindow.dismiss(); // 关闭选择上下班的弹出窗口
        }
    }

    /**
     * 保存图像
     *
     * @param bitmap 要保存的图像
     * @return 保存后的图像文件
     */
    private File saveBitmap(Bitmap bitmap) {
        // 通过 bitmap 测到的宽高，进行计算
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int newWidth;
        int newHeight;
        if (width > height) {
            newHeight = 200;
            newWidth = (newHeight * width) / height;
        } else {
            newWidth = 200;
            newHeight = (newWidth * height) / width;
        }

        Log.e("CheckinFragment", String.format("newWidth = %d, newHeight = %d\n", newWidth, newHeight));
        Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);

        String phone = SPUtils.getInstance().getString("phone_number", "");
        // The name joins the stored phone number and the current milliseconds, so successive
        // captures get separate files in the check-in images directory.
        File file = new File(FileUtils.getCheckinImagesDir() + File.separator + phone + "_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            // JPEG quality comes from Global.IMAGE_COMPRESS_QUALITY; write errors are only logged.
            newBitmap.compress(Bitmap.CompressFormat.JPEG, Global.IMAGE_COMPRESS_QUALITY, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * Checks run in a fixed order and only the first failing one shows a message: front camera,
     * camera permission, face samples, WiFi verification, then signal strength.
     */
    public void checkin(View view) {
        // 打卡之前检测摄像头、人脸采样和打卡 WiFi
        if (!PhoneUtils.hasFrontCamera()){
            UITools.showToast(getActivity(), "没有前置摄像头，无法完成打卡");
        }else if (!PhoneUtils.checkCameraPermission()) { // 没有摄像头权限时提示到设置中开启
            UITools.showLongToast(getActivity(), "无法打开摄像头，请在设置中允许工厂宝打开摄像头");
        } else {
            boolean hadSamples = SPUtils.getInstance().getBoolean("had_samples", false);
            // A user without samples is sent straight to the sampling screen instead of checking
            // in.
            if (!hadSamples) {
                UITools.showToast(getActivity(), "请完成人脸采样后再打卡");
                startActivity(new Intent(getActivity(), SamplingFacesActivity2.class));
            } else if (!wifiConnected) {
                UITools.showToast(getActivity(), "没有连接打卡WiFi，无法完成打卡");
            } else {
                Log.e("CheckinFragment","min rssi: " + Global.minRssi +", get rssi: " + wifiUtils.getRssi());
                // A reading below Global.minRssi means the signal is too weak, and the user is
                // asked to move closer before CheckingActivity opens.
                if (wifiUtils.getRssi() < Global.minRssi) {
                    UITools.showToast(getActivity(), "请离打卡的WiFi近一点再打卡");
                } else {
                    // The outcome returns through onActivityResult with REQUEST_CODE_CHECKIN.
                    startActivityForResult(new Intent(getActivity(), CheckingActivity.class), REQUEST_CODE_CHECKIN);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK is handled; cancelled or failed results leave the hint as it was.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_CHECKIN:
                    // Set even when time is empty, so later WiFi updates go through
                    // showCheckinHint, which hides the row when hintText is empty.
                    hasCheckinResult = true;
                    String time = data.getStringExtra("time");
                    if (!TextUtils.isEmpty(time)) {
                        // For a returned time of "08:59" the hint reads "08:59打卡成功".
                        hintText = time + "打卡成功";
                        showCheckinHint();
                    }
                    break;
            }
        }
    }

    /**
     * Shows the stored success text without the arrow, which keeps the row from starting a WiFi
     * recheck; with no text it hides the row.
     */
    private void showCheckinHint() {
        if (!TextUtils.isEmpty(hintText)) {
            hintLinear.setVisibility(View.VISIBLE);
            hintArrow.setVisibility(View.GONE);
            hintImg.setImageResource(R.mipmap.ic_warning);
            hintTv.setText(hintText);
        } else {
            hintLinear.setVisibility(View.GONE);
        }
    }

    private void updateUiByStatus() {
        // Subscribers are notified before the views change, for every transition including a
        // repeat of the same state.
        notifyMainActivity(); // 通知主界面状态改变

        switch (checkinStatus) {
            case STATUS_PREPARE: // 准备打卡，或者再次打卡
                // Prepare: stops the shake detector, collapses the preview, and brings back the
                // button and notices.
                stopDetector();
                setPreviewLayoutHidden();
                hintLinear.setVisibility(View.GONE);
                checkinBtn.setVisibility(View.VISIBLE);
                checkinBtn.setEnabled(true);
                waterWaveView.setVisibility(View.GONE);
                scrollAdView.setVisibility(View.VISIBLE);
                cameraView.setVisibility(View.GONE);
                faceView.setVisibility(View.GONE);
                waterWaveView.stop();
                break;

            case STATUS_CHECKING: // 正在检测人脸，摄像头和水波纹会动，摇一摇可取消
                // Checking: starts shake detection, enlarges the preview, shows the camera and the
                // water wave, and hints that shaking cancels.
                initDetector();
                enablePreviewLayout();
                hintLinear.setVisibility(View.VISIBLE);
                checkinBtn.setVisibility(View.GONE);
                checkinBtn.setEnabled(false);
                waterWaveView.setVisibility(View.VISIBLE);
                scrollAdView.setVisibility(View.GONE);
                cameraView.setVisibility(View.VISIBLE);
                faceView.setVisibility(View.GONE);
                // The face overlay stays hidden here even though it is started; it becomes visible
                // only in the success state.
                faceView.start();
                hintTv.setText("摇一摇可以取消打卡");
                hintArrow.setVisibility(View.GONE);
                hintImg.setImageResource(R.mipmap.ic_shake);
                waterWaveView.start();
                break;

            case STATUS_CHECKIN_SUCCESS: // 检测到人脸，隐藏水波纹
                // Success: keeps the camera and face overlay visible, stops shake detection, and
                // opens the type popup over the window's decor view.
                stopDetector();
                waterWaveView.setVisibility(View.GONE);
                hintLinear.setVisibility(View.VISIBLE);
                checkinBtn.setVisibility(View.GONE);
                checkinBtn.setEnabled(true);
                scrollAdView.setVisibility(View.GONE);
                cameraView.setVisibility(View.VISIBLE);
                faceView.setVisibility(View.VISIBLE);
                hintTv.setText("检测到人脸");
                hintArrow.setVisibility(View.GONE);
                hintImg.setImageResource(R.mipmap.ic_warning);

                // 显示"上班打卡"和"下班打卡"相关的 PopupWindow
                int winHeight = PhoneUtils.getScreenSize(getActivity()).y - Global.titleViewHeight - previewHeight;
                Log.e("CheckinFragment", "pop win height = " + winHeight);
                popupWindow.show(getActivity().getWindow().getDecorView(), true);
                break;

            case STATUS_CHECKIN_FAILURE: // 水波纹到顶仍未检测到人脸，打卡失败
                // Failure: collapses the preview and brings back the button and notices with a
                // retry hint.
                stopDetector();
                setPreviewLayoutHidden();
                waterWaveView.setVisibility(View.GONE);
                hintLinear.setVisibility(View.VISIBLE);
                checkinBtn.setVisibility(View.VISIBLE);
                checkinBtn.setEnabled(true);
                scrollAdView.setVisibility(View.VISIBLE);
                cameraView.setVisibility(View.GONE);
                faceView.setVisibility(View.GONE);
                hintTv.setText("打卡失败，请重试");
                hintArrow.setVisibility(View.GONE);
                hintImg.setImageResource(R.mipmap.ic_warning);
                break;
        }
    }

    /**
     * Both params have height 0, so the weights alone split the space: top 3 to bottom 4.
     */
    private void setPreviewLayoutHidden() {
        bottomParams.weight = 4;
        bottomView.setLayoutParams(bottomParams);
        topParams.weight = 3;
        topParams.height = 0;
        topView.setLayoutParams(topParams);
    }

    /**
     * Raises the top weight to 5 against the bottom's 4. previewReady stays false until the next
     * layout pass measures the new height, so onDetecting skips cropping until then.
     */
    private void enablePreviewLayout() {
        previewReady = false;
        topParams.weight = 5;
        topView.setLayoutParams(topParams);
        // 布局完成后记录预览区域的高度
        topView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onGlobalLayout() {
                previewHeight = topView.getMeasuredHeight();
                previewReady = true;
                // Removing the listener makes it run once for each enable call.
                topView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

    }

    /**
     * Posts the current status Integer with the "checkinStatusChanged" tag through EventBus.
     */
    public void notifyMainActivity() {
        // 使用了 EventBus 事件机制
        EventBus.getDefault().post(checkinStatus, "checkinStatusChanged");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the single register in onCreateView.
        EventBus.getDefault().unregister(this);
    }

    // region 人脸检测
    private int previewHeight;
    /**
     * Written by the layout listener and read in onDetecting; cropping is skipped while it is
     * false.
     */
    private boolean previewReady = false;

    /**
     * Reset to true for each submission and cleared on the first failure, so the gateway retry
     * happens at most once.
     */
    boolean routerFallback = true;

    // 监听到人脸
    private CameraView.CameraCallback cameraListener = new CameraView.CameraCallback() {
        @Override
        public void onCameraError() {
        }

        @Override
        public void onFaceDetected(Bitmap bitmap) {

            // Only the first capture while checking counts; later frames are ignored once the
            // state moves on.
            if (checkinStatus == CheckinFragment.STATUS_CHECKING) {
                waterWaveView.stop(); // 水波纹
                imageFile = saveBitmap(bitmap);
                checkinStatus = STATUS_CHECKIN_SUCCESS;
                updateUiByStatus();
            }
        }
    };

    // 水波纹到最高峰
    private WaterWaveView.OnWaterToTopListener waterWaveListener = new WaterWaveView.OnWaterToTopListener() {
        @Override
        public void onReachTop() {
            checkinStatus = STATUS_CHECKIN_FAILURE;
            updateUiByStatus(); // 更新界面
        }
    };

    // 画脸，画红框
    private CameraView.DetectingListener detectingListener = new CameraView.DetectingListener() {
        @Override
        public Bitmap onDetecting(final Bitmap bitmap) {
            // Crops the top of the frame to the preview's aspect ratio. For previewHeight 900,
            // screenWidth 1080 and bmpWidth 480 the crop is 480x400 and scaleRate is 480/1080,
            // about 0.444. It returns null until the preview has been measured.
            Bitmap bmp = null;
            if (previewReady) {
                int bmpWidth = bitmap.getWidth();
                final int screenWidth = PhoneUtils.getScreenSize(getActivity()).x;
                int bmpHeight = (previewHeight * bmpWidth) / screenWidth;

                bmp = Bitmap.createBitmap(bitmap, 0, 0, bmpWidth, bmpHeight);
                final float scaleRate = (bmpWidth * 1.0f) / screenWidth;
                // The overlay is resized to the preview through runOnUiThread, and it gets the
                // frame-to-screen ratio.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ViewGroup.LayoutParams params = faceView.getLayoutParams();
                        params.width = screenWidth;
                        params.height = previewHeight;
                        faceView.setLayoutParams(params);

                        faceView.setScaleRate(scaleRate);
                    }
                });
            }

            return bmp;
        }
    };
    // endregion

    private ShakeDetector.ShakeListener detectorListener = new ShakeDetector.ShakeListener() {
        @Override
        public void onShake() {
            // Shakes count only while checking, so they cannot cancel a result already on screen.
            if (checkinStatus == STATUS_CHECKING) {
                cancelCheckin(true);
            }
        }

        @Override
        public void onMoveStateChanged(boolean isMoving) {
            // Sets CameraView's static shouldDropFrame flag while the device is moving.
            CameraView.shouldDropFrame = isMoving;
        }
    };

    /**
     * 上传数据到服务器
     */
    public void submitDataToServer() {
        // Created lazily once and not cancellable, so the user waits for the response or the
        // fallback.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity(), R.style.MyDialogTheme);
            loadingDialog.setMessage("正在打卡，请稍等...");
            loadingDialog.setCancelable(false);
        }
        loadingDialog.showWithAnimation();
        routerFallback = true;

        String url = Global.CHECKIN_SERVER_URL;

        Log.e("CheckinFragment", "check in to server url = " + url);

        final CheckinHttpManager manager = new CheckinHttpManager(getActivity(), url, BaseHttpManager.DataType.JSON);
        manager.setShowProgress(false);
        manager.setTimeout(5);
        manager.addHeader("Authorization", "Bearer " + SPUtils.getInstance().getString("access_token", ""));
        // Final so the failure callback can resend the same fields to the gateway.
        final AjaxParams params = new AjaxParams();
        manager.setCallback(new BaseHttpManager.HttpCallback<Map<Object, Object>>() {
            @Override
            public void onSuccess(Map<Object, Object> data) {
                loadingDialog.dismiss();
                // 10001 means success and also stores the work direction, and 10002 means the face
                // did not match. Other status values show no toast, and a missing status shows a
                // generic failure.
                Integer status = (Integer) data.get("status");
                if (status != null) {
                    switch (status) {
                        case 10001:
                            UITools.showToast(getActivity(), "打卡成功");
                            saveCheckinOnWork();
                            break;

                        case 10002:
                            UITools.showLongToast(getActivity(), "打卡失败，不是本人");
                            break;
                    }
                } else {
                    UITools.showToast(getActivity(), "打卡失败");
                }

                // The photo is deleted after any server response, whatever its status.
                deleteImageFile();
            }

            @Override
            public void onFailure(String strMsg, int errorNo) {
                Log.e("CheckinFragment", "checkin to server error: " + strMsg);
                if (routerFallback) {
                    // 上传图片到路由器
                    String url = "http://" + PhoneUtils.getGateway(getActivity()) + "/cgi-bin/luci/ellerex/up";
                    Log.e("CheckinFragment", "checkin to router, url = " + url);
                    routerFallback = false;
                    manager.setUrl(url);
                    manager.request(params, BaseHttpManager.Method.POST);
                } else {
                    loadingDialog.dismiss();
                    UITools.showToast(getActivity(), "打卡失败");
                }
            }
        });

        // The fields are added after the callback is set but before the request, which is what
        // matters for them to be sent.
        params.put("access_token", SPUtils.getInstance().getString("access_token", ""));
        params.put("mobile", SPUtils.getInstance().getString("phone_number", ""));
        params.put("phone_mac", PhoneUtils.getMac(getActivity()));
        params.put("phone_imei", PhoneUtils.getIMEI(getActivity()));
        // Coordinates default to "0" when no location has been stored.
        params.put("phone_long", SPUtils.getInstance().getString("last_longitude", "0"));
        params.put("phone_lat", SPUtils.getInstance().getString("last_latitude", "0"));
        try {
            params.put("pic", imageFile); // 打卡图片
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        manager.request(params, BaseHttpManager.Method.POST);
    }

    private void saveCheckinOnWork() {
        // Type 1 is stored as on-work true; any other type is stored as false.
        int checkinType = popupWindow.getCheckinType();
        boolean onwork;

        if (checkinType == 1) {
            onwork = true;
        } else {
            onwork = false;
        }
        SPUtils.getInstance().setBoolean("checkin_onwork", onwork);
    }

    public int getCheckinStatus() {
        return checkinStatus;
    }

    private void deleteImageFile() {
        // Safe to call when no photo was captured or when it was already removed.
        if (imageFile != null && imageFile.exists()) {
            imageFile.delete();
        }
    }

    //region verify wifi
    private boolean wifiConnected = false;
    /**
     * Becomes true after a successful CheckingActivity result, so WiFi updates show the success
     * hint instead of hiding the row.
     */
    private boolean hasCheckinResult = false;


    /**
     * The callback runs updateWifiState, which sets the flag that checkin reads and also updates
     * the hint row.
     */
    public void verifyWifiState(boolean showDialog) {
        VerifyCheckinWifiUtils.verifyWifiState(getActivity(), showDialog, new VerifyCheckinWifiUtils.VerifyCallback() {
            @Override
            public void success() {
                updateWifiState(true);
            }

            @Override
            public void failure() {
                updateWifiState(false);
            }
        });
    }

    private void updateWifiState(boolean connected) {
        wifiConnected = connected;
        // When not connected the row becomes a tap-to-recheck prompt with the arrow visible. When
        // connected it shows the success hint or hides the row, and remembers the current SSID.
        if (!connected) {
            hintLinear.setVisibility(View.VISIBLE);
            hintTv.setText("没有连接打卡WiFi，点击此处检测");
            hintArrow.setVisibility(View.VISIBLE);
        } else {
            if (!hasCheckinResult) {
                hintLinear.setVisibility(View.GONE);
            } else {
                showCheckinHint();
            }

            if (wifiUtils != null) {
                wifiUtils.saveCurrentSSID();
            }
        }
    }

    /**
     * Forwards a scan-result event to wifiUtils; the null check covers calls made before initViews
     * has run.
     */
    public void onGetScanResult() {
        if (wifiUtils != null) {
            wifiUtils.getScanResultBroadcast();
        }
    }
    //endregion
}
