package unnamed;

import java.util.TimerTask;

/**
 * Timer task that recomputes the background mode from the manager's last-scan and periodic-start
 * times and then applies it.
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
				sensorPowerManager.lastScanTime,
				sensorPowerManager.periodicStartTime
			)
		);
	}
}
