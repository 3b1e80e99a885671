/*
 * Registers one SensorEventDispatcher for several sensors with the SensorManager. The registered
 * flag makes registerSensors and unregisterSensors no-ops when repeated. The dispatcher reads
 * context, lastRotation and logger from this object.
 */
package unnamed;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Collection and logging module for device's built-in sensors. Registers
 * listeners to get callbacks for accelerometer, magnetic field, gyroscope,
 * and pressure barometer.
 */
public final class SensorRegistrar {

	/**
	 * Kept for the dispatcher's window-service lookup on each event.
	 */
	Context context;

	private SensorManager sensorManager;
	private boolean registered = false;

	/**
	 * -1 is not a rotation constant, so the dispatcher sees a change on the first event.
	 */
	int lastRotation = -1;
	private final SensorEventListener sensorListener = new SensorEventDispatcher(
			this);

	BeaconLogger logger = BeaconLogger.getInstance();

	public SensorRegistrar(Context context) {
		sensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		this.context = context;
	}

	public final void registerSensors() {
		if (registered) {
			return;
		}
		Sensor s;
		boolean success;
		s = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// Rates are sampling periods in microseconds: 40000 is 25 Hz, 67000 about 15 Hz, 50000 is
		// 20 Hz and 100000 is 10 Hz. If a request returns false, the sensor is retried once at
		// SENSOR_DELAY_GAME, and that result is not checked.
		success = sensorManager.registerListener(sensorListener, s, 40000);
		if (!success) {
			sensorManager.registerListener(sensorListener, s,
					SensorManager.SENSOR_DELAY_GAME);
		}
		s = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		success = sensorManager.registerListener(sensorListener, s, 67000);
		if (!success) {
			sensorManager.registerListener(sensorListener, s,
					SensorManager.SENSOR_DELAY_GAME);
		}
		s = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
		success = sensorManager.registerListener(sensorListener, s, 50000);
		if (!success) {
			sensorManager.registerListener(sensorListener, s,
					SensorManager.SENSOR_DELAY_GAME);
		}

		// Pressure is registered only if the device has the sensor.
		s = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
		if (s != null) {
			success = sensorManager.registerListener(sensorListener, s, 100000);
			if (!success) {
				sensorManager.registerListener(sensorListener, s,
						SensorManager.SENSOR_DELAY_GAME);
			}
		}
		// Set even if some registrations failed, so a repeat call does not retry them.
		registered = true;
	}

	public final void unregisterSensors() {
		if (!registered) {
			return;
		}
		// One call removes this listener from every sensor it was registered for.
		sensorManager.unregisterListener(sensorListener);
		registered = false;
	}
}
