/*
 * Front-camera preview that searches each frame for a face by colour alone. onPreviewFrame turns
 * the NV21 frame into a Bitmap, lets DetectingListener crop or skip it, and rejects dark frames.
 * It then flood-fills skin-coloured pixels and accepts the largest region if its size and shape
 * fit and its centre lies in the detection area. The first accepted frame sets captured, so frames
 * are ignored until reset() runs; the camera exists only between surfaceCreated and
 * surfaceDestroyed.
 */
package ellerex.com.smartfactory.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayDeque;
import java.util.Collections;

import ellerex.com.smartfactory.constant.Global;
import ellerex.com.smartfactory.utils.PhoneUtils;

/**
 * 打卡、门禁用的摄像头控件：打开前置摄像头预览，在预览帧中找人脸（YCbCr 肤色区域），
 * 找到后在 FaceView 上画出人脸，把这一帧交给 CameraCallback.onFaceDetected，之后暂停检测，直到调用 reset()
 */
public class CameraView extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {

	// 手机正在移动时为 true，此时丢弃预览帧，停止之后再送去识别
	public static boolean shouldDropFrame = false;

	// 肤色区域至少占检测图像的比例
	private static final float MIN_FACE_AREA = 0.03f;

	private Camera camera;
	private int previewWidth;
	private int previewHeight;
	private FaceView faceView;
	private FaceAreaView faceAreaView;
	private CameraCallback callback;
	private DetectingListener detectingListener;
	private boolean captured = false; // 已交出人脸，等待 reset()
	/**
	 * Whether the last examined frame was dark, so onTooDark fires only on a change from bright to
	 * dark.
	 */
	private boolean tooDark = false;

	public static abstract class CameraCallback {
		// 检测到人脸，bitmap 为检测用的那一帧
		public abstract void onFaceDetected(Bitmap bitmap);

		// 画面太暗
		public void onTooDark() {
		}

		// 摄像头打不开
		public void onCameraError() {
		}
	}

	public interface DetectingListener {
		// 收到一帧，返回要检测的图像（可裁剪），返回 null 跳过这一帧
		Bitmap onDetecting(Bitmap bitmap);
	}

	public CameraView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	public void setFaceView(FaceView faceView) {
		this.faceView = faceView;
	}

	public void setFaceAreaView(FaceAreaView faceAreaView) {
		this.faceAreaView = faceAreaView;
	}

	public void setOnFaceDetectedListener(CameraCallback callback) {
		this.callback = callback;
	}

	public void setOnDetectingListener(DetectingListener listener) {
		this.detectingListener = listener;
	}

	// 识别失败后重新开始检测
	public void reset() {
		captured = false;
		if (faceView != null) {
			faceView.clearFaces();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// A negative id from getFrontCameraId falls back to camera 0; any failure below
			// releases what was opened and reports onCameraError.
			camera = Camera.open(Math.max(PhoneUtils.getFrontCameraId(), 0));
			Camera.Size size = camera.getParameters().getPreviewSize();
			previewWidth = size.width;
			previewHeight = size.height;
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			Log.e("CameraView", "open camera error: " + e);
			releaseCamera();
			if (callback != null) {
				callback.onCameraError();
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		releaseCamera();
	}

	private void releaseCamera() {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		if (captured || shouldDropFrame || callback == null || data == null) {
			return;
		}
		Bitmap frame = nv21ToBitmap(data, previewWidth, previewHeight);
		Bitmap searched = detectingListener != null ? detectingListener.onDetecting(frame) : frame;
		if (searched == null) {
			return;
		}

		int w = searched.getWidth();
		int h = searched.getHeight();
		int[] pixels = new int[w * h];
		// Every later step works on these ARGB pixels, in the coordinates of the searched bitmap
		// rather than the preview.
		searched.getPixels(pixels, 0, w, 0, 0, w, h);

		// 太暗时只提示一次，变亮之后才会再次提示
		boolean dark = averageLuma(pixels) < Global.MIN_BRIGHT;
		if (dark && !tooDark) {
			callback.onTooDark();
		}
		tooDark = dark;
		if (dark) {
			return;
		}

		int[] box = findFace(pixels, w, h);
		if (box != null && inFaceArea(box, w, h)) {
			// captured is set before the callback, so frames arriving after it are skipped until
			// reset().
			captured = true;
			if (faceView != null) {
				// The box is in searched-bitmap pixels; FaceView maps it onto itself through its
				// own scaleRate.
				faceView.setFaces(Collections.singletonList(new RectF(box[0], box[1], box[2], box[3])));
			}
			callback.onFaceDetected(searched);
		}
	}

	private static int luma(int c) {
		// Weighted sum in thousandths of the red, green and blue bytes; white 0xffffff gives (299
		// + 587 + 114) * 255 / 1000 = 255.
		return (299 * ((c >> 16) & 0xff) + 587 * ((c >> 8) & 0xff) + 114 * (c & 0xff)) / 1000;
	}

	private static int averageLuma(int[] pixels) {
		long sum = 0;
		for (int c : pixels) {
			sum += luma(c);
		}
		// The sum is kept in a long so large frames cannot overflow it; an empty array yields 0.
		return pixels.length == 0 ? 0 : (int) (sum / pixels.length);
	}

	private static boolean isSkin(int c) {
		int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
		// Integer forms of the Cb and Cr chroma formulas in thousandths, centred at 128; a pixel
		// counts as skin only when both fall in the fixed ranges below.
		int cb = 128 + (-169 * r - 331 * g + 500 * b) / 1000;
		int cr = 128 + (500 * r - 419 * g - 81 * b) / 1000;
		return cb >= 77 && cb <= 127 && cr >= 133 && cr <= 173;
	}

	/**
	 * 找最大的肤色连通区域，面积够大、形状像脸（高宽比 0.8~2.2，填充率不低于一半）时返回 {left, top, right, bottom}
	 */
	private static int[] findFace(int[] pixels, int w, int h) {
		// seen marks pixels already placed in a region, so each pixel is filled at most once and
		// the search stays linear in w * h.
		boolean[] seen = new boolean[w * h];
		ArrayDeque<Integer> stack = new ArrayDeque<>();
		int bestArea = 0;
		int[] best = null;
		for (int start = 0; start < pixels.length; start++) {
			if (seen[start] || !isSkin(pixels[start])) {
				continue;
			}
			int area = 0, left = w, top = h, right = 0, bottom = 0;
			seen[start] = true;
			stack.push(start);
			while (!stack.isEmpty()) {
				int p = stack.pop();
				int x = p % w, y = p / w;
				area++;
				left = Math.min(left, x);
				right = Math.max(right, x);
				top = Math.min(top, y);
				bottom = Math.max(bottom, y);
				// Four-way neighbours; -1 marks a side that would leave the image or wrap onto the
				// adjacent row.
				int[] next = {x > 0 ? p - 1 : -1, x < w - 1 ? p + 1 : -1, y > 0 ? p - w : -1, y < h - 1 ? p + w : -1};
				for (int n : next) {
					if (n >= 0 && !seen[n] && isSkin(pixels[n])) {
						seen[n] = true;
						stack.push(n);
					}
				}
			}
			if (area > bestArea) {
				bestArea = area;
				best = new int[]{left, top, right, bottom};
			}
		}
		// For a 320x240 image the region needs at least 0.03 * 76800 = 2304 pixels.
		if (best == null || bestArea < MIN_FACE_AREA * w * h) {
			return null;
		}
		float boxW = best[2] - best[0] + 1, boxH = best[3] - best[1] + 1;
		float ratio = boxH / boxW;
		// Example: a box 100 wide and 150 tall has ratio 1.5 and must hold at least 7500 skin
		// pixels.
		if (ratio < 0.8f || ratio > 2.2f || bestArea < 0.5f * boxW * boxH) {
			return null;
		}
		return best;
	}

	// 设置了 FaceAreaView 时，人脸中心要落在中间的检测区域里
	private boolean inFaceArea(int[] box, int w, int h) {
		if (faceAreaView == null) {
			return true;
		}
		// Compares the box centre with a centred window in searched-bitmap pixels; for w = 400 the
		// centre may sit at most 400 * FACE_DETECT_AREA_WIDTH_WEIGHT / 2 from x = 200.
		float cx = (box[0] + box[2]) / 2f, cy = (box[1] + box[3]) / 2f;
		float halfW = w * FaceAreaView.FACE_DETECT_AREA_WIDTH_WEIGHT / 2, halfH = h * FaceAreaView.FACE_DETECT_AREA_HEIGHT_WEIGHT / 2;
		return Math.abs(cx - w / 2f) <= halfW && Math.abs(cy - h / 2f) <= halfH;
	}

	// 预览帧（NV21）转成 ARGB 图像
	private static Bitmap nv21ToBitmap(byte[] data, int w, int h) {
		int[] argb = new int[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int lum = data[y * w + x] & 0xff;
				// Chroma starts after the w * h luma bytes and holds one interleaved V/U row per
				// two image rows, and x & ~1 picks the pair shared by two columns; for w = 640, h
				// = 480, x = 5, y = 3 this gives 307200 + 640 + 4 = 307844.
				int uv = w * h + (y >> 1) * w + (x & ~1);
				int v = (data[uv] & 0xff) - 128;
				int u = (data[uv + 1] & 0xff) - 128;
				int r = clamp(lum + (1402 * v) / 1000);
				int g = clamp(lum - (344 * u + 714 * v) / 1000);
				int b = clamp(lum + (1772 * u) / 1000);
				argb[y * w + x] = 0xff000000 | (r << 16) | (g << 8) | b;
			}
		}
		return Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888);
	}

	private static int clamp(int c) {
		return c < 0 ? 0 : (c > 255 ? 255 : c);
	}
}
