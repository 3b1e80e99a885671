/*
 * Receives every sensor event for SensorRegistrar. Accelerometer, gyroscope and magnetometer
 * vectors are rotated by a matrix chosen from the current display rotation and sent to
 * ListenerHub. Pressure is sent unrotated, and proximity and light are only logged. When the
 * logger runs with scope ALL, each raw event is written as a "$A..." line. A rotation change,
 * tracked in owner.lastRotation, triggers ListenerHub.notifyUpdated and a "$AORM" line whenever
 * the logger runs, whatever the scope.
 */
package unnamed;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.view.Surface;
import android.view.WindowManager;

import java.io.PrintWriter;

final class SensorEventDispatcher implements SensorEventListener {

	private SensorRegistrar owner;

	SensorEventDispatcher(SensorRegistrar registrarInstance) {
		owner = registrarInstance;
	}

	/**
	 * Accuracy changes are ignored.
	 */
	public final void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public final void onSensorChanged(SensorEvent e) {
		// The display rotation is read again on every event.
		final WindowManager wm = (WindowManager) owner.context
				.getSystemService(Context.WINDOW_SERVICE);
		int rotation = wm.getDefaultDisplay().getRotation();
		// R is the identity for ROTATION_0 and a quarter or half turn about z for the others; the
		// z component is always kept.
		final double R[] = new double[9];
		switch (rotation) {
		case Surface.ROTATION_0:
			R[0] = 1.0;
			R[1] = 0.0;
			R[2] = 0.0;
			R[3] = 0.0;
			R[4] = 1.0;
			R[5] = 0.0;
			R[6] = 0.0;
			R[7] = 0.0;
			R[8] = 1.0;
			break;
		case Surface.ROTATION_90:
			R[0] = 0.0;
			R[1] = -1.0;
			R[2] = 0.0;
			R[3] = 1.0;
			R[4] = 0.0;
			R[5] = 0.0;
			R[6] = 0.0;
			R[7] = 0.0;
			R[8] = 1.0;
			break;
		case Surface.ROTATION_180:
			R[0] = -1.0;
			R[1] = 0.0;
			R[2] = 0.0;
			R[3] = 0.0;
			R[4] = -1.0;
			R[5] = 0.0;
			R[6] = 0.0;
			R[7] = 0.0;
			R[8] = 1.0;
			break;
		case Surface.ROTATION_270:
			R[0] = 0.0;
			R[1] = 1.0;
			R[2] = 0.0;
			R[3] = -1.0;
			R[4] = 0.0;
			R[5] = 0.0;
			R[6] = 0.0;
			R[7] = 0.0;
			R[8] = 1.0;
			break;
		}
		PrintWriter logWriter = owner.logger.writer;
		// lastRotation starts at -1, so the first event always counts as a change.
		if (rotation != owner.lastRotation) {
			owner.lastRotation = rotation;
			ListenerHub.notifyUpdated();
			if (owner.logger.state.equals(ServiceState.RUNNING)) {
				// This line uses wall-clock milliseconds, while the sensor lines use the event's
				// own timestamp.
				logWriter.println(String.format("$AORM %d %d",
						Long.valueOf(System.currentTimeMillis()),
						Integer.valueOf(rotation)));
			}
		}

		double[] reading;
		double[] temp;
		switch (e.sensor.getType()) {
		case Sensor.TYPE_ACCELEROMETER:
			if (owner.logger.state.equals(ServiceState.RUNNING)
					&& owner.logger.logScope.equals(LogScope.ALL)) {
				logWriter.println(String.format("$AACC %d %s %s %s",
						Long.valueOf(e.timestamp),
						MathUtil.formatShort(e.values[0]),
						MathUtil.formatShort(e.values[1]),
						MathUtil.formatShort(e.values[2])));
			}
			reading = new double[3];
			// Converts m/s² to multiples of gravity, taken as 9.82; a reading of 9.82 becomes 1.0.
			reading[0] = e.values[0] / 9.82;
			reading[1] = e.values[1] / 9.82;
			reading[2] = e.values[2] / 9.82;
			temp = MathUtil.multiplyMatrixVector(R, reading);
			ListenerHub.notifyAccelerometerEvent(new AccelerometerMeasurement(
					e.timestamp, temp[0], temp[1], temp[2]));
			break;
		case Sensor.TYPE_GYROSCOPE:
			if (owner.logger.state.equals(ServiceState.RUNNING)
					&& owner.logger.logScope.equals(LogScope.ALL)) {
				logWriter.println(String.format("$AGYR %d %s %s %s",
						Long.valueOf(e.timestamp),
						MathUtil.formatShort(e.values[0]),
						MathUtil.formatShort(e.values[1]),
						MathUtil.formatShort(e.values[2])));
			}
			reading = new double[3];
			// Gyroscope and magnetometer values keep their raw units and are only rotated.
			reading[0] = e.values[0];
			reading[1] = e.values[1];
			reading[2] = e.values[2];
			temp = MathUtil.multiplyMatrixVector(R, reading);
			ListenerHub.notifyGyroEvent(new GyroMeasurement(e.timestamp,
					temp[0], temp[1], temp[2]));
			break;
		case Sensor.TYPE_MAGNETIC_FIELD:
			if (owner.logger.state.equals(ServiceState.RUNNING)
					&& owner.logger.logScope.equals(LogScope.ALL)) {
				logWriter.println(String.format("$AMAG %d %s %s %s",
						Long.valueOf(e.timestamp),
						MathUtil.formatShort(e.values[0]),
						MathUtil.formatShort(e.values[1]),
						MathUtil.formatShort(e.values[2])));
			}
			reading = new double[3];
			reading[0] = e.values[0];
			reading[1] = e.values[1];
			reading[2] = e.values[2];
			temp = MathUtil.multiplyMatrixVector(R, reading);
			ListenerHub.notifyMagnetometerEvent(new MagnetometerMeasurement(
					e.timestamp, temp[0], temp[1], temp[2]));
			break;
		case Sensor.TYPE_PROXIMITY:
			if (owner.logger.state.equals(ServiceState.RUNNING)
					&& owner.logger.logScope.equals(LogScope.ALL)) {
				logWriter.println(String.format("$APRX %d %s",
						Long.valueOf(e.timestamp),
						MathUtil.formatShort(e.values[0])));
			}
			break;
		case Sensor.TYPE_LIGHT:
			if (owner.logger.state.equals(ServiceState.RUNNING)
					&& owner.logger.logScope.equals(LogScope.ALL)) {
				logWriter.println(String.format("$ALIG %d %s",
						Long.valueOf(e.timestamp),
						MathUtil.formatShort(e.values[0])));
			}
			break;
		case Sensor.TYPE_PRESSURE:
			if (owner.logger.state.equals(ServiceState.RUNNING)
					&& owner.logger.logScope.equals(LogScope.ALL)) {
				logWriter.println(String.format("$APRE %d %s",
						Long.valueOf(e.timestamp),
						MathUtil.formatShort(e.values[0])));
			}
			// Pressure is the last case, so no break is needed; other sensor types match no case
			// and are ignored.
			ListenerHub.notifyPressureEvent(new PressureMeasurement(e.timestamp,
					e.values[0]));
		}
	}
}
