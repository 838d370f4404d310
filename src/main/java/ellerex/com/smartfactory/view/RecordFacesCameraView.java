/*
 * The camera opens only when the surface exists and the view is visible, whichever comes last, and
 * closes when either goes away. Two camera callbacks share the face field: onFaceDetection stores
 * the widest face in view pixels. onPreviewFrame checks brightness and that face's position and
 * size, then encodes the frame as a rotated Bitmap.
 */
package ellerex.com.smartfactory.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import ellerex.com.smartfactory.constant.Global;
import ellerex.com.smartfactory.utils.PhoneUtils;

/**
 * 录入人脸用的相机预览。
 * Shows the front camera (the back one when there is none), lets the camera's face detection find
 * faces, draws them on the FaceView and hands the listener one Bitmap of the preview frame (turned
 * upright) each time a frame holds a face in the detection area. Frames are only looked at while
 * shouldPause and shouldDropFrame are both false. A too dark frame or a too small face is reported
 * instead. The callbacks arrive on the thread that opened the camera, the UI thread.
 * Hiding the view releases the camera and showing it again reopens it.
 */
public class RecordFacesCameraView extends SurfaceView implements SurfaceHolder.Callback,
        Camera.PreviewCallback, Camera.FaceDetectionListener {

    public interface FaceDetectionListener {
        void onFaceCaptured(Bitmap bm);
        void onLowBrightness();
        void onFaceTooSmall();
    }

    /**
     * 为true时停止发送图片
     */
    public volatile boolean shouldPause = false;
    /**
     * Set through setShouldDropFrame; while it is true, onPreviewFrame ignores frames just as it
     * does for shouldPause.
     */
    private volatile boolean shouldDropFrame = false;

    private Camera camera;
    private boolean frontCamera;
    /**
     * Passed to setDisplayOrientation, and also used to turn camera face coordinates onto the
     * view.
     */
    private int displayOrientation;
    /**
     * Clockwise rotation that makes a captured preview frame upright; 0 skips the rotate step in
     * toBitmap.
     */
    private int pictureRotation;
    private Camera.Size previewSize;
    /**
     * True between surfaceCreated and surfaceDestroyed; openCamera needs it because
     * setPreviewDisplay uses the live holder.
     */
    private boolean surfaceReady = false;
    /**
     * The face last reported by the camera, in this view's pixels; null when there is none.
     */
    private RectF face;

    private FaceView faceView;
    private FaceAreaView faceAreaView;
    private FaceDetectionListener listener;

    public RecordFacesCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setFaceView(FaceView faceView) {
        this.faceView = faceView;
    }

    public void setFaceAreaView(FaceAreaView faceAreaView) {
        this.faceAreaView = faceAreaView;
    }

    public void setOnFaceDetectedListener(FaceDetectionListener listener) {
        this.listener = listener;
    }

    public void setShouldDropFrame(boolean shouldDropFrame) {
        this.shouldDropFrame = shouldDropFrame;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Showing the view reopens the camera only if the surface is ready; any other visibility,
        // INVISIBLE included, releases it.
        if (visibility == View.VISIBLE) {
            openCamera();
        } else {
            releaseCamera();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        releaseCamera();
    }

    /**
     * Opens the camera and starts the preview, or restarts the preview of the camera already open.
     */
    private void openCamera() {
        // Both conditions are required, so whichever of surfaceCreated and setVisibility(VISIBLE)
        // comes last starts the preview.
        if (!surfaceReady || getVisibility() != View.VISIBLE) {
            return;
        }
        try {
            if (camera == null) {
                Camera.CameraInfo info = new Camera.CameraInfo();
                // A negative id from getFrontCameraId falls back to camera 0, and frontCamera
                // comes from that camera's own info.
                int cameraId = Math.max(PhoneUtils.getFrontCameraId(), 0);
                Camera.getCameraInfo(cameraId, info);
                camera = Camera.open(cameraId);
                frontCamera = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
                int degrees = 0;
                switch (((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation()) {
                    case Surface.ROTATION_90: degrees = 90; break;
                    case Surface.ROTATION_180: degrees = 180; break;
                    case Surface.ROTATION_270: degrees = 270; break;
                }
                if (frontCamera) {
                    // Example: a front sensor at 270 with the display unrotated gives
                    // pictureRotation 270 and displayOrientation 90; a back sensor at 90 with the
                    // display at 90 gives 0 for both.
                    pictureRotation = (info.orientation + degrees) % 360;
                    displayOrientation = (360 - pictureRotation) % 360; // 前置摄像头的预览是镜像的
                } else {
                    pictureRotation = (info.orientation - degrees + 360) % 360;
                    displayOrientation = pictureRotation;
                }
                camera.setDisplayOrientation(displayOrientation);
                camera.setPreviewDisplay(getHolder());
                previewSize = camera.getParameters().getPreviewSize();
                camera.setPreviewCallback(this);
                camera.setFaceDetectionListener(this);
            }
            // A face found before the restart must not trigger a capture.
            face = null;
            camera.startPreview();
            camera.startFaceDetection();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopPreview() {
        if (camera != null) {
            camera.stopPreview();
        }
    }

    public void releaseCamera() {
        if (camera != null) {
            // The callbacks are removed before release, so no frame or face event reaches this
            // view from a released camera.
            camera.setPreviewCallback(null);
            camera.setFaceDetectionListener(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        face = null;
    }

    @Override
    public void onFaceDetection(Camera.Face[] faces, Camera camera) {
        // Camera faces span -1000..1000 on both axes of the sensor; this maps them onto the view.
        Matrix matrix = new Matrix();
        // Mirrors x for the front camera, rotates like the preview, scales the 2000-unit span to
        // the view size and moves the origin to the centre; on a back camera at 0 degrees, (-1000,
        // -1000) lands on (0, 0) and (1000, 1000) on (width, height).
        matrix.setScale(frontCamera ? -1 : 1, 1);
        matrix.postRotate(displayOrientation);
        matrix.postScale(getWidth() / 2000f, getHeight() / 2000f);
        matrix.postTranslate(getWidth() / 2f, getHeight() / 2f);
        List<RectF> rects = new ArrayList<>();
        RectF biggest = null;
        for (Camera.Face f : faces) {
            RectF rect = new RectF(f.rect);
            matrix.mapRect(rect);
            rects.add(rect);
            // Width decides the biggest face, and ties keep the first; an empty array sets face to
            // null and clears the drawn boxes.
            if (biggest == null || rect.width() > biggest.width()) {
                biggest = rect;
            }
        }
        face = biggest;
        if (faceView != null) {
            faceView.setFaces(rects);
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (shouldPause || shouldDropFrame || listener == null || data == null || previewSize == null) {
            return;
        }
        int width = previewSize.width;
        int height = previewSize.height;
        // The first width*height bytes of an NV21 frame are its brightness (Y) values.
        long sum = 0;
        int count = 0;
        // Samples every 16th luma byte, also bounded by data.length; a 640x480 frame gives 19200
        // samples.
        for (int i = 0; i < width * height && i < data.length; i += 16) {
            sum += data[i] & 0xff;
            count++;
        }
        // Low brightness is reported on every dark frame, not just once.
        if (count == 0 || sum / count < Global.MIN_BRIGHT) {
            listener.onLowBrightness();
            return;
        }
        // Frames are skipped silently while no face is known or its centre lies outside the
        // detection area.
        RectF found = face;
        RectF area = getDetectArea();
        if (found == null || !area.contains(found.centerX(), found.centerY())) {
            return;
        }
        // 人脸宽度不到检测区域的三分之一时算太小
        if (found.width() < area.width() / 3) {
            // With a detection area 600 px wide, a face under 200 px wide ends up here.
            listener.onFaceTooSmall();
            return;
        }
        Bitmap bm = toBitmap(data, width, height);
        if (bm != null) {
            face = null; // the next capture waits for a new detection
            listener.onFaceCaptured(bm);
        }
    }

    /**
     * The centred box FaceAreaView draws, or the whole view when there is no FaceAreaView.
     */
    private RectF getDetectArea() {
        // A FaceAreaView not yet laid out has width 0, so the whole view is used until it is.
        if (faceAreaView == null || faceAreaView.getWidth() == 0) {
            return new RectF(0, 0, getWidth(), getHeight());
        }
        // The box is computed in FaceAreaView pixels and is then compared with faces in this
        // view's pixels.
        float w = faceAreaView.getWidth() * FaceAreaView.FACE_DETECT_AREA_WIDTH_WEIGHT;
        float h = faceAreaView.getHeight() * FaceAreaView.FACE_DETECT_AREA_HEIGHT_WEIGHT;
        float left = (faceAreaView.getWidth() - w) / 2;
        float top = (faceAreaView.getHeight() - h) / 2;
        return new RectF(left, top, left + w, top + h);
    }

    private Bitmap toBitmap(byte[] data, int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // NV21 is compressed to a JPEG at quality 100 and decoded back, which yields an ARGB
        // Bitmap without a hand-written conversion.
        new YuvImage(data, ImageFormat.NV21, width, height, null).compressToJpeg(new Rect(0, 0, width, height), 100, out);
        byte[] jpeg = out.toByteArray();
        Bitmap bm = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        if (bm == null || pictureRotation == 0) {
            return bm;
        }
        Matrix matrix = new Matrix();
        // Rotating by pictureRotation makes the frame upright; with 270, a 640x480 frame becomes
        // 480x640.
        matrix.postRotate(pictureRotation);
        return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
    }
}
