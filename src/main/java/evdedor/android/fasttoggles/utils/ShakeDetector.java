/*
 * Detects shakes from linear acceleration readings and notifies a single listener. Readings are
 * sampled at most once per 100 ms. Each sample compares the sum of the three axes with the
 * previous sample's sum, scaled by the elapsed time. Three strong movements, with no more than 500
 * ms between them, fire onShake, and two fires are always more than 1000 ms apart. resume
 * registers for sensor events and pause unregisters.
 */
package evdedor.android.fasttoggles.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public final class ShakeDetector implements SensorEventListener {
	private Context context = null;
	private SensorManager sensorManager = null;
	private Sensor accelerometer = null;
	private long lastSampleTime = 0;
	private long lastEventTime = 0;
	private long lastShakeTime = 0;
	/**
	 * The -1 start values only affect the first sample. There, diffTime is the whole epoch time
	 * since lastSampleTime 0, so the speed is near zero and never counts.
	 */
	private float lastX = -1.0f;
	private float lastY = -1.0f;
	private float lastZ = -1.0f;
	private int shakeCount = 0;

	private OnShakeListener listener;

	public ShakeDetector(Context context) {
		this.context = context;
		this.sensorManager = (SensorManager) this.context.getSystemService(Context.SENSOR_SERVICE);
		this.accelerometer = this.sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
	}

	public final void setOnShakeListener(OnShakeListener listener) {
		this.listener = listener;
	}

	@Override
	public final void onAccuracyChanged(Sensor sensor, int arg1) {
	}

	@Override
	public final void onSensorChanged(SensorEvent event) {
		long currentTime = System.currentTimeMillis();
		// If no strong movement has come for over 500 ms, the run of movements starts again from
		// zero.
		if ((currentTime - this.lastEventTime) > 500)
			this.shakeCount = 0;

		// Sample at most every 100 ms; three strong movements within the window count as a shake
		if ((currentTime - this.lastSampleTime) > 100) {
			long diffTime = currentTime - this.lastSampleTime;
			// diffTime is always above 100, so this never divides by zero. For example, a sum
			// change of 4 over 120 ms gives 4/120*10000 ≈ 333, below 350. A change of 5 gives ≈
			// 417, which counts.
			float speed = Math.abs(event.values[0] + event.values[1] + event.values[2] - this.lastX - this.lastY - this.lastZ) / diffTime * 10000;
			if (speed > 350) {
				this.shakeCount++;
				// Inside the 1000 ms lockout the count keeps growing, so the first strong movement
				// after the lockout fires at once.
				if (this.shakeCount >= 3 && (currentTime - this.lastShakeTime) > 1000) {
					this.lastShakeTime = currentTime;
					this.shakeCount = 0;
					if (this.listener != null)
						this.listener.onShake();
				}

				this.lastEventTime = currentTime;
			}

			this.lastSampleTime = currentTime;
			this.lastX = event.values[0];
			this.lastY = event.values[1];
			this.lastZ = event.values[2];
		}
	}

	/** Stops listening for sensor events. */
	public final void pause() {
		if (this.sensorManager != null)
			this.sensorManager.unregisterListener(this);
	}

	/**
	 * Starts listening for sensor events again.
	 */
	public final void resume() {
		if (this.sensorManager != null)
			this.sensorManager.registerListener(this, this.accelerometer, SensorManager.SENSOR_DELAY_GAME);
	}
}
