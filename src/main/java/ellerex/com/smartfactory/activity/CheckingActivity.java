/*
 * Performs a face check-in: the camera view reports a detected face as a bitmap, which is shrunk,
 * written as a JPEG and posted with phone identifiers and the last saved location. A ShakeDetector
 * toggles cameraView.shouldDropFrame, so frames taken while the phone moves are not used. checkIn
 * posts to the server first; on a transport failure it resends the same parameters once to the
 * gateway router, and any final failure resets the camera so another frame can be captured.
 * Success plays a sound with a vibration, returns the formatted check-in time as the result and
 * finishes. onDestroy unregisters the sensor, empties the check-in image directory and releases
 * the sound pool.
 */
package ellerex.com.smartfactory.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

import ellerex.com.smartfactory.R;
import ellerex.com.smartfactory.listener.ShakeDetector;
import ellerex.com.smartfactory.constant.Global;
import ellerex.com.smartfactory.http.BaseHttpManager;
import ellerex.com.smartfactory.http.CheckinHttpManager;
import ellerex.com.smartfactory.utils.FileUtils;
import ellerex.com.smartfactory.utils.PhoneUtils;
import ellerex.com.smartfactory.utils.SPUtils;
import ellerex.com.smartfactory.utils.TimeUtils;
import ellerex.com.smartfactory.utils.UITools;
import ellerex.com.smartfactory.view.CameraView;
import ellerex.com.smartfactory.view.FaceAreaView;
import ellerex.com.smartfactory.view.FaceView;
import ellerex.com.smartfactory.view.TitleView;
import ellerex.com.smartfactory.view.LoadingDialog;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

/**
 * ClassName CheckingActivity
 */
public class CheckingActivity extends BaseActivity
{
	@ViewInject(id = R.id.camera_view)
	CameraView cameraView;
	@ViewInject(id = R.id.face_view)
	FaceView faceView;
	@ViewInject(id = R.id.face_area_view)
	FaceAreaView faceAreaView;
	@ViewInject(id = R.id.title_view)
	TitleView titleView;

	private ShakeDetector shakeDetector;
	private LoadingDialog loadingDialog;
	private SoundPool soundPool;
	private CheckinHttpManager uploadTask;

	private File imageFile;

	/**
	 * Zero means no sound loaded; playSuccessFeedback skips both sound and vibration in that case.
	 */
	private int soundId = 0;


	// 左右移动的listener，如果正在移动，就丢弃捕获的帧，停止之后，就送去识别
	private ShakeDetector.ShakeListener detectCallback = new ShakeDetector.ShakeListener()
	{
		@Override
		public void onShake()
		{
		}

		@Override
		public void onMoveStateChanged(boolean shouldDropFrame)
		{
			if (cameraView != null)
			{
                cameraView.shouldDropFrame = shouldDropFrame;
			}
		}
	};

	// 拍照后的回调函数
	private CameraView.CameraCallback cameraCallback = new CameraView.CameraCallback()
	{
		@Override
		public void onFaceDetected(Bitmap bm)
		{
			// The file must be stored in imageFile before checkIn runs, because checkIn reads that
			// field to attach the picture.
			imageFile = saveCompressedImage(bm);
			checkIn();
		}

		@Override
		public void onTooDark()
		{
			UITools.showTopToast(CheckingActivity.this, "请到明亮点的地方继续打卡");
		}
	};

	// 服务器打卡失败时，是否还可以改为向路由器打卡
	boolean serverFirst = true;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checking);
		FinalActivity.initInjectedView(this);
		initViews();
		initSound();
	}

	private void initViews()
	{
		titleView.setLeftBtnVisible(true);
		titleView.setTitle("打卡");
        cameraView.setFaceView(faceView);
        cameraView.setFaceAreaView(faceAreaView);
		cameraView.setOnFaceDetectedListener(cameraCallback);
		initShakeDetector();
	}


	private void initSound()
	{
		// A pool limited to one stream is enough for the single success sound.
		soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
// 第一个参数是用于指定能够同时播放的音频数量，第二个参数指定了音频流的类型，第三个参数指定了音频的品质
		soundId = soundPool.load(this, R.raw.success, 1);
// 第一个参数指定了上下文，第二个参数指定了音频文件的id，第三个参数是指定音频文件的优先级，目前该参数无效，因此可以随便指定了
	}

	private void playSuccessFeedback()
	{
		// 播放提示音，同时手机震动
		if (soundPool != null && soundId != 0)
		{
			PhoneUtils.vibrateOnce(CheckingActivity.this, 500);
			soundPool.play(soundId, 1.0f, 1.0f, 1, 0, 1.0f);
		}
	}

	private void initShakeDetector()
	{
		shakeDetector = new ShakeDetector(this);
		shakeDetector.setListener(detectCallback);
	}

	private void stopShakeDetector()
	{
		if (shakeDetector != null)
		{
			shakeDetector.unregisterSensor();
		}
	}

	// 打卡
	public void checkIn()
	{
		// The dialog is built once and reused for every capture attempt; being non-cancelable, it
		// stays up until a callback dismisses it.
		if (loadingDialog == null)
		{
			loadingDialog = new LoadingDialog(this, R.style.MyDialogTheme);
			loadingDialog.setMessage("正在打卡，请稍等...");
			loadingDialog.setCancelable(false);
		}
		loadingDialog.showWithAnimation();
		// Reset on each attempt so every new capture gets exactly one router fallback.
		serverFirst = true;
		String url = Global.CHECKIN_SERVER_URL;
		Log.e("AppDebug", "check in to server url = " + url);
		uploadTask = new CheckinHttpManager(this, url, BaseHttpManager.DataType.JSON);
		uploadTask.setShowProgress(false);
		uploadTask.setTimeout(10);
		uploadTask.addHeader("Authorization", "Bearer " + SPUtils.getInstance().getString("access_token", ""));


		// Final so the failure callback can resend the very same parameters, picture included, to
		// the router.
		final AjaxParams params = new AjaxParams();

		uploadTask.setCallback(new BaseHttpManager.HttpCallback<Map<Object, Object>>()
		{
			@Override
			public void onSuccess(Map<Object, Object> map)
			{
				loadingDialog.dismiss();
				if (map == null)
				{
					UITools.showTopToast(CheckingActivity.this, "打卡失败");
					cameraView.reset();
					return;
				}

				// A null status and any code other than the two handled ones fall back to the
				// generic failure toast and a camera reset.
				Integer status = (Integer) map.get("status");
				if (status != null)
				{
					switch (status)
					{
						case 10001:
							// 打卡成功
							playSuccessFeedback();
							UITools.showTopToast(CheckingActivity.this, "打卡成功");
							Intent intent = new Intent();
							// The server time is multiplied by 1000, so it is treated as seconds
							// and turned into milliseconds for the formatter.
							intent.putExtra("time", TimeUtils.getFormatedTime("MM月dd日 HH时mm分", (Long) map.get("time") * 1000));
							setResult(RESULT_OK, intent);
							finish();
							break;
						case 10002:
							// 不是本人，打卡失败
							UITools.showTopToast(CheckingActivity.this, "打卡失败，不是本人");
							cameraView.reset();
							break;
						default:
							UITools.showTopToast(CheckingActivity.this, "打卡失败");
							cameraView.reset();
							break;
					}
				}
				else
				{
					UITools.showTopToast(CheckingActivity.this, "打卡失败");
					cameraView.reset();
				}
			}

			@Override
			public void onFailure(String errorMsg, int errorNO)
			{
				Log.e("AppDebug", "checkin to server error: " + errorMsg);
				// The first failure switches the same task to the gateway address and posts again;
				// the flag stops a second failure from retrying.
				if (serverFirst)
				{
					String routerUrl = "http://" + PhoneUtils.getGateway(CheckingActivity.this) + "/cgi-bin/luci/checkin/up";
					Log.e("AppDebug", "checkin to router, url = " + routerUrl);
					serverFirst = false;
					uploadTask.setUrl(routerUrl);
					uploadTask.request(params, BaseHttpManager.Method.POST);
				}
				else
				{
					// Only after the router attempt also fails is the dialog dismissed and the
					// camera reset for a new capture.
					loadingDialog.dismiss();
					UITools.showTopToast(CheckingActivity.this, "打卡失败");
					cameraView.reset();
				}
			}
		});

		params.put("access_token", SPUtils.getInstance().getString("access_token", ""));
		params.put("mobile", SPUtils.getInstance().getString("phone_number", ""));
		params.put("phone_mac", PhoneUtils.getMac(CheckingActivity.this));
		params.put("phone_imei", PhoneUtils.getIMEI(CheckingActivity.this));
		// Without a saved location the coordinates are sent as "0".
		params.put("phone_long", SPUtils.getInstance().getString("last_longitude", "0"));
		params.put("phone_lat", SPUtils.getInstance().getString("last_latitude", "0"));

		try
		{
			// If the file cannot be opened, the exception is only printed and the request below is
			// still sent, without a picture.
			params.put("pic", imageFile);
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}

		uploadTask.request(params, BaseHttpManager.Method.POST);
	}

	private File saveCompressedImage(Bitmap bm)
	{
		int width = bm.getWidth();
		int height = bm.getHeight();
		int newWidth = 0;
		int newHeight = 0;
		// Scales the shorter side to 200 px and keeps the aspect ratio with integer division, e.g.
		// 640×480 gives newHeight 200 and newWidth 640*200/480 = 266.
		if (width > height)
		{
			newHeight = 200;
			newWidth = width * newHeight / height;
		}
		else
		{
			newWidth = 200;
			newHeight = height * newWidth / width;
		}

		Log.e("AppDebug", String.format("newWidth = %d, newHeight = %d\n", newWidth, newHeight));
		Bitmap resizedBitmap = Bitmap.createScaledBitmap(bm, newWidth, newHeight, true);

		String phone = SPUtils.getInstance().getString("phone_number", "");
		// Phone number plus the current millisecond time keeps the names of repeated captures
		// distinct.
		File file = new File(FileUtils.getCheckinImagesDir() + File.separator + phone + "_" + System.currentTimeMillis() + ".jpg");
		try
		{
			FileOutputStream fos = new FileOutputStream(file);
			resizedBitmap.compress(Bitmap.CompressFormat.JPEG, Global.IMAGE_COMPRESS_QUALITY, fos);
			fos.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		// The file is returned even when writing failed, so checkIn may attach an incomplete or
		// missing file.
		return file;
	}

	// delete images in checkin dir
	private void deleteCheckinImages()
	{
		// Every file in the directory is removed, not only the ones captured during this activity.
		File dir = new File(FileUtils.getCheckinImagesDir());
		if (dir != null)
		{
			File[] files = dir.listFiles();
			if (files != null)
			{
				for (File file : files)
				{
					if (file.exists())
					{
						file.delete();
					}
				}
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Stops the sensor listener before the images are deleted and the sound pool is released.
		stopShakeDetector();
		deleteCheckinImages();
		if (soundPool != null)
		{
			soundPool.release();
		}
	}
}
