/*
 * Turns accelerometer readings into shake callbacks. The constructor registers at game rate, and
 * each reading's magnitude, divided by gravity, is compared with the threshold. lastShake spaces
 * out repeats. The callback can be set at any time, and readings that come before it is set are
 * ignored. stop() unregisters the listener; until then readings keep arriving.
 */
package love.bandao.cn.activity;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Listens to the accelerometer from construction until stop(). A reading above SHAKE_FORCE times
 * gravity is a shake, reported at most once per SHAKE_INTERVAL milliseconds.
 */
public class ShakeListener implements SensorEventListener {
	private static final float SHAKE_FORCE = 2.5f;
	private static final long SHAKE_INTERVAL = 1000;

	public interface OnShakeListener {
		void onShake();
	}

	private SensorManager sensorManager;
	private OnShakeListener onShakeListener;
	private long lastShake;

	public ShakeListener(Context c) {
		sensorManager = (SensorManager) c.getSystemService(Context.SENSOR_SERVICE);
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_GAME);
	}

	public void setOnShakeListener(OnShakeListener listener) {
		onShakeListener = listener;
	}

	public void stop() {
		sensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		// At rest the magnitude is about one gravity, so force is about 1.0; x=0, y=0, z=29.4
		// gives about 3.0, which is above 2.5.
		float force = (float) Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;
		long now = System.currentTimeMillis();
		// lastShake starts at 0, so the first strong reading passes the interval test. The
		// comparison is strict, so a reading exactly 1000 ms after the last shake is rejected.
		if (force > SHAKE_FORCE && now - lastShake > SHAKE_INTERVAL && onShakeListener != null) {
			lastShake = now;
			onShakeListener.onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
