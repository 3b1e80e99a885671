package unnamed;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.util.Timer;

/**
 * Switches the Wi-Fi, BT and sensor scanners between foreground and background power modes. It
 * keeps the foreground heading and step-detection options so they can be put back after a
 * background spell.
 */
public final class SensorPowerManager {

	  public Timer timer;

	  private PowerMode currentMode;

	  /**
	   * Foreground values of the heading and step-detection options. They are taken at
	   * construction and again each time FOREGROUND is left.
	   */
	  private boolean savedOptionG;
	  private boolean savedOptionI;

	  public PositionConfig config;

	  public boolean scanningEnabled = true;
	  public boolean started;
	  public boolean stopped;
	  public boolean paused;


	  private BeaconLogger stateTracker;

	public  WifiScanGate cellScanner;
	public SensorRegistrar bluetoothScanner;
	public WifiScanner wifiScanner;
	/**
	 * Wall-clock milliseconds. PowerMode.currentMode measures the background stages from these two
	 * values.
	 */
	public long startTime, lastChangeTime;

	public SensorPowerManager(Context context) {

		// Start unpaused.
		paused = false;

		// No timer and no mode yet, so the first mode change always applies.
		timer = null;
		currentMode = null;

		// Get a config object
		config = PositionConfig.getInstance();

		// Store our current options
		savedOptionG = config.useHeading;
		savedOptionI = config.useStepDetect;

		// Grab our state tracker. This'll allow us to emit the state changes to
		// our logging system in a consistent manner.
		stateTracker = BeaconLogger.getInstance();

		cellScanner = new WifiScanGate(context);
		new PlatformBootstrapper(context);
		new PlatformBootstrapperAlt(context);
		bluetoothScanner = new SensorRegistrar(context);
		wifiScanner = new WifiScanner(context);

		// Get the current time.
		startTime = System.currentTimeMillis();

		// Get the current time, for now.
		lastChangeTime = System.currentTimeMillis();
	}

	/**
	 * Does nothing when no timer has been set. purge drops the cancelled tasks from the timer's
	 * queue.
	 */
	public final void cancelTimer() {

		// If we have a timer, we guarantee we cancel it and purge it.
		if (timer != null) {
			timer.cancel();
			timer.purge();
		}

	}

	/**
	 * Asking for the current mode again returns at once, so the scanners are not rescheduled. mode
	 * must not be null, because equals is called on it.
	 */
	public final void setPowerMode(PowerMode mode) {

		// Check to see if we already in this mode. If we are, we just return
		// and do nothing.
		if (mode.equals(currentMode))
			return;

		// Leaving FOREGROUND: store the current options so they can be
		// restored when we enter FOREGROUND again.
		if (PowerMode.FOREGROUND.equals(currentMode)) {

			// Store the values of the options we're interested in, for later.
			savedOptionG = config.useHeading;
			savedOptionI = config.useStepDetect;
		}

		// Emit the mode change to our log while logging is running.
		if (stateTracker.state.equals(ServiceState.RUNNING)) {
			try {
				StringBuilder builder = new StringBuilder("$ASPM ").append(System.nanoTime()).append(" ");
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				JsonObjectWriter writer = new JsonWriterFactory().createWriter(stream, TextEncoding.UTF8);
				writer.beginObject();
				writer.writeField("sensorPowerMode", mode.toString());
				writer.endObject();
				writer.close();
				((PrintWriter) null).println(builder.append(new String(stream.toByteArray(), "UTF-8")).toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Now that we know we're transitioning modes, we store the current mode.
		currentMode = mode;

		// Grab the global configuration.
		PositionConfig config = PositionConfig.getInstance();

		// Depending on the mode of operation, do some work.
		switch (mode) {
		// FOREGROUND passes a zero interval and a zero burst to both scanners.
		case FOREGROUND:
			// With a zero interval, the Wi-Fi scanner only keeps the 600 ms floor from the start
			// of one scan to the next.
			wifiScanner.setScanInterval(0, 0);
			cellScanner.recordTimestamp(0, 0);
			bluetoothScanner.registerSensors();

			// Restore the saved options.
			this.config.useHeading = savedOptionG;
			this.config.useStepDetect = savedOptionI;
			break;

		case BACKGROUND_HIGH:
			// The local config shadows the field, so the options below are written through
			// this.config. Intervals are set in seconds, and 1000L makes the product a long: 30 s
			// becomes 30000 ms.
			wifiScanner.setScanInterval(
					1000L * config.scanIntervalInBackgroundHighForWifiInSec,
					config.repetitionsInBackgroundHighForWifi
			);
			cellScanner.recordTimestamp(
					1000L * config.scanIntervalInBackgroundHighForBTInSec,
					config.repetitionsInBackgroundHighForBT
			);
			bluetoothScanner.registerSensors();
			// BACKGROUND_HIGH keeps the sensors and step detection but turns heading off. The
			// lower modes unregister the sensors and turn both options off.
			this.config.useHeading = false;
			this.config.useStepDetect = savedOptionI;
			break;

		case BACKGROUND_LOW:
			wifiScanner.setScanInterval(
					1000L * config.scanIntervalInBackgroundLowForWifiInSec,
					config.repetitionsInBackgroundLowForWifi
			);
			cellScanner.recordTimestamp(
					1000L * config.scanIntervalInBackgroundLowForBTInSec,
					config.repetitionsInBackgroundLowForBT
			);
			bluetoothScanner.unregisterSensors();
			this.config.useHeading = false;
			this.config.useStepDetect = false;
			break;

		case BACKGROUND_SLEEP:
			wifiScanner.setScanInterval(
					1000L * config.scanIntervalInBackgroundSleepForWifiInSec,
					config.repetitionsInBackgroundSleepForWifi
			);
			cellScanner.recordTimestamp(
					1000L * config.scanIntervalInBackgroundSleepForBTInSec,
					config.repetitionsInBackgroundSleepForBT
			);
			bluetoothScanner.unregisterSensors();
			this.config.useHeading = false;
			this.config.useStepDetect = false;
			break;
		}
	}
}
