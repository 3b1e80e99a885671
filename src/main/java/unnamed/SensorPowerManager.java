package unnamed;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.util.Timer;

/**
 * Switches the Wi-Fi, BT and sensor scanners between foreground and background power modes. It
 * keeps the foreground heading and step-detection options so they can be put back after a
 * background spell.
 */
public final class SensorPowerManager {

	  public Timer periodicTimer;

	  private PowerMode currentMode;

	  /**
	   * Foreground values of the heading and step-detection options. They are taken at
	   * construction and again each time FOREGROUND is left.
	   */
	  private boolean savedUseHeading;
	  private boolean savedUseStepDetect;

	  public PositionConfig config;

	  public boolean useMotionSensor = true;
	  public boolean tracking;
	  public boolean wifiEnabled;
	  public boolean bleEnabled;


	  private BeaconLogger logger;

	public  WifiScanGate bleScanner;
	public SensorRegistrar motionSensor;
	public WifiScanner wifiScanner;
	/**
	 * Wall-clock milliseconds. PowerMode.currentMode measures the background stages from these two
	 * values.
	 */
	public long lastScanTime, periodicStartTime;

	public SensorPowerManager(Context context) {

		// Start unpaused.
		bleEnabled = false;

		// No timer and no mode yet, so the first mode change always applies.
		periodicTimer = null;
		currentMode = null;

		// Get a config object
		config = PositionConfig.getInstance();

		// Store our current options
		savedUseHeading = config.useHeading;
		savedUseStepDetect = config.useStepDetect;

		// Grab our logger. This'll allow us to emit the state changes to
		// our logging system in a consistent manner.
		logger = BeaconLogger.getInstance();

		bleScanner = new WifiScanGate(context);
		new PlatformBootstrapper(context);
		new PlatformBootstrapperAlt(context);
		motionSensor = new SensorRegistrar(context);
		wifiScanner = new WifiScanner(context);

		// Get the current time.
		lastScanTime = System.currentTimeMillis();

		// Get the current time, for now.
		periodicStartTime = System.currentTimeMillis();
	}

	/**
	 * Does nothing when no timer has been set. purge drops the cancelled tasks from the timer's
	 * queue.
	 */
	public final void stopPeriodicTimer() {

		// If we have a timer, we guarantee we cancel it and purge it.
		if (periodicTimer != null) {
			periodicTimer.cancel();
			periodicTimer.purge();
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
			savedUseHeading = config.useHeading;
			savedUseStepDetect = config.useStepDetect;
		}

		// Emit the mode change to our log while logging is running.
		if (logger.state.equals(ServiceState.RUNNING)) {
			try {
				StringBuilder builder = new StringBuilder("$ASPM ").append(System.nanoTime()).append(" ");
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				JsonWriter writer = new EncodingStreamFactory().createGenerator(stream, CharsetName.UTF8);
				writer.writeStartObject();
				writer.writeField("sensorPowerMode", mode.toString());
				writer.writeEndObject();
				writer.close();
				logger.writer.println(builder.append(new String(stream.toByteArray(), "UTF-8")).toString());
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
			bleScanner.setScanTiming(0, 0);
			motionSensor.registerSensors();

			// Restore the saved options.
			this.config.useHeading = savedUseHeading;
			this.config.useStepDetect = savedUseStepDetect;
			break;

		case BACKGROUND_HIGH:
			// The local config shadows the field, so the options below are written through
			// this.config. Intervals are set in seconds, and the product is cast to long: 30 s
			// becomes 30000 ms.
			wifiScanner.setScanInterval(
					(long) (1000L * config.scanIntervalInBackgroundHighForWifiInSec),
					config.repetitionsInBackgroundHighForWifi
			);
			bleScanner.setScanTiming(
					(long) (1000L * config.scanIntervalInBackgroundHighForBTInSec),
					config.repetitionsInBackgroundHighForBT
			);
			motionSensor.registerSensors();
			// BACKGROUND_HIGH keeps the sensors and step detection but turns heading off. The
			// lower modes unregister the sensors and turn both options off.
			this.config.useHeading = false;
			this.config.useStepDetect = savedUseStepDetect;
			break;

		case BACKGROUND_LOW:
			wifiScanner.setScanInterval(
					(long) (1000L * config.scanIntervalInBackgroundLowForWifiInSec),
					config.repetitionsInBackgroundLowForWifi
			);
			bleScanner.setScanTiming(
					(long) (1000L * config.scanIntervalInBackgroundLowForBTInSec),
					config.repetitionsInBackgroundLowForBT
			);
			motionSensor.unregisterSensors();
			this.config.useHeading = false;
			this.config.useStepDetect = false;
			break;

		case BACKGROUND_SLEEP:
			wifiScanner.setScanInterval(
					(long) (1000L * config.scanIntervalInBackgroundSleepForWifiInSec),
					config.repetitionsInBackgroundSleepForWifi
			);
			bleScanner.setScanTiming(
					(long) (1000L * config.scanIntervalInBackgroundSleepForBTInSec),
					config.repetitionsInBackgroundSleepForBT
			);
			motionSensor.unregisterSensors();
			this.config.useHeading = false;
			this.config.useStepDetect = false;
			break;
		}
	}
}
