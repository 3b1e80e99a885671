package unnamed;

import java.util.TimerTask;

/**
 * Timer task that recomputes the background mode from the manager's start and last-change times
 * and then applies it.
 */
public final class StateTimerTask extends TimerTask {

	private SensorPowerManager sensorPowerManager;

	public StateTimerTask(SensorPowerManager sensorPowerManager) {
		this.sensorPowerManager = sensorPowerManager;
	}

	@Override
	public final void run() {
		sensorPowerManager.setPowerMode(
			PowerMode.currentMode(
				sensorPowerManager.startTime,
				sensorPowerManager.lastChangeTime
			)
		);
	}
}
