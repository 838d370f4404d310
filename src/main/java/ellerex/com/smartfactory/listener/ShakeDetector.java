/*
 * Reads the accelerometer and tells a ShakeListener whether the device is shaking and whether it
 * is moving. The constructor registers for game-rate updates at once, and unregisterSensor stops
 * them. onSensorChanged accepts at most one sample every 50 ms and compares it with the previous
 * reading. It scales the change into a speed that is tested against the shake and move thresholds.
 */
package ellerex.com.smartfactory.listener;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 摇一摇事件监听器
 */
public class ShakeDetector implements SensorEventListener {

	private static final int SHAKE_THRESHOLD = 3000;
	private static final int MOVE_THRESHOLD = 25;
	private static final int UPDATE_INTERVAL = 50;

	private Context context;
	private SensorManager sensorManager;
	private Sensor sensor;
	private ShakeListener listener;

	//上次检测的时间
	private long lastUpdateTime;

	/**
	 * These start at zero and lastUpdateTime at 0, so the first sample sees an interval equal to
	 * the whole epoch time and a speed near zero, and it reports not moving.
	 */
	private float lastX;
	private float lastY;
	private float lastZ;

	public interface ShakeListener {
		//当摇一摇时回调
		void onShake();
		//每次检测时回调当前是否在移动
		void onMoveStateChanged(boolean isMoving);
	}

	public ShakeDetector(Context context) {
		this.context = context;
		registerSensor();
	}

	public void registerSensor() {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		if(sensorManager != null) {
			sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			if(sensor != null) {
				//注册SensorEventListener对象
				sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
			}
		}
	}

	public void unregisterSensor() {
		sensorManager.unregisterListener(this);
	}

	public void setListener(ShakeListener listener) {
		this.listener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		long currentUpdateTime = System.currentTimeMillis();

		long timeInterval = currentUpdateTime - lastUpdateTime;
		// A sample that arrives within 50 ms of the last accepted one is dropped and does not
		// update the stored readings.
		if (timeInterval < UPDATE_INTERVAL) {
			return;
		}
		lastUpdateTime = currentUpdateTime;

		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];

		float deltaX = x - lastX;
		float deltaY = y - lastY;
		float deltaZ = z - lastZ;

		lastX = x;
		lastY = y;
		lastZ = z;

		// Speed is the length of the change vector divided by the elapsed milliseconds, times
		// 10000; for example, a change of (3, 4, 0) over 50 ms gives 5 / 50 * 10000 = 1000, which
		// counts as moving but not as a shake, since a shake needs 3000 (a change of length 15
		// over 50 ms).
		double speed = Math.sqrt((deltaX * deltaX + deltaY * deltaY
				+ deltaZ * deltaZ)) / timeInterval * 10000;

		if (speed >= SHAKE_THRESHOLD) {
			// 检测到摇一摇
			listener.onShake();
		}

		// Runs on every accepted sample, not only when the state changes; a shake also reports
		// moving because 3000 exceeds 25.
		if (speed >= MOVE_THRESHOLD) {
			// 手机正在移动
			listener.onMoveStateChanged(true);
		} else {
			// 手机静止
			listener.onMoveStateChanged(false);
		}

	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

}
