/*
 * Estimates position by dead reckoning. Each pedometer step moves the local floor point by
 * config.stepLength along the latest heading and grows a 2x2 position covariance from step-length
 * and heading noise. update stores the heading, and each step reports a lat/lng, a 1-sigma
 * accuracy and the current activity to the NavListener. start registers the heading detector and
 * measurement model with ListenerHub and starts the pedometer; stop reverses this. reset replaces
 * the position and sets a circular covariance.
 */
package unnamed;

import com.dorvofen.location.FloorMapInfo;
import com.dorvofen.location.HeadingStatus;
import com.dorvofen.location.LocationStatus;
import com.dorvofen.location.MotionType;
import com.dorvofen.location.SLCoordinate3D;

/**
 * Simple position tracker based on pedometer steps for position updates and
 * heading updates for orientation.
 */
public class PositionTracker implements Tracker, EstimateListener,
		StepListener, HeadingListener {
	private static final PositionConfig config = PositionConfig.getInstance();

	private final PedometerSensor pedometer;
	private final MeasurementModel measurement;
	private HeadingChangeDetector changeDetector;

	private NavListener listener = null;

	private FloorPoint position;
	private double heading = 0;
	private NetworkMap map;

	/* Per-step noise: step length variance and heading variance */
	private double accelNoise = 0.3 * 0.3;
	private double gyroNoise = 0.0039478417604357436;

	/* Position uncertainty */
	private double varX = 0, covXY = 0, varY = 0;

	private boolean running = false;

	private PositionTracker(NetworkMap map, SLCoordinate3D initialGuess) {
		pedometer = new PedometerSensor();
		pedometer.listener = this;
		this.map = map;
		// The initial guess is converted into the map's local frame, where all stepping happens.
		this.position = map.getGeoRef().toLocalPoint(initialGuess);

		new StepEstimate(0.0, 0.0);
		measurement = new MeasurementModel(false);
		measurement.setOrigin(initialGuess.toSlCoordinate2D());
		measurement.listener = this;
		this.heading = 0;
		changeDetector = new HeadingChangeDetector(this);
	}

	public PositionTracker(NetworkMap map, SLCoordinate3D initialGuess,
			double accuracyEstimate) {
		this(map, initialGuess);
		// A 1-sigma estimate of 2 gives varX = varY = 4 with no correlation, so getAccuracy
		// returns 2.
		varX = accuracyEstimate * accuracyEstimate;
		covXY = 0;
		varY = accuracyEstimate * accuracyEstimate;
	}

	@Override
	public final void setListener(NavListener listener) {
		this.listener = listener;
	}

	@Override
	public final void clearListener() {
		this.listener = null;
	}

	@Override
	public final void start() {
		ListenerHub.addListener(changeDetector);
		pedometer.start();

		ListenerHub.addListener(measurement);
		running = true;
	}

	@Override
	public final void stop() {
		running = false;
		pedometer.stop();

		ListenerHub.removeListener(measurement);
		ListenerHub.removeListener(changeDetector);
	}

	@Override
	public final void onStepDetected() {
		StepEstimate step = new StepEstimate(config.stepLength, heading);
		double ga = map.getGeoRef().relativeOrientation(step.heading);
		// Example: length 0.7 with map angle 0 adds 0.7 to x and leaves y and the floor unchanged.
		position = new FloorPoint(position.getX() + step.length * Math.cos(ga),
				position.getY() + step.length * Math.sin(ga), position.floor);

		final double theta = map.getGeoRef().relativeOrientation(
				step.heading);
		// These are the derivatives of the step's x and y with respect to heading (−L sin θ and L
		// cos θ).
		final double dcos = -step.length * Math.sin(theta);
		final double ds = step.length * Math.cos(theta);

		// Adds J·Q·Jᵀ, with J = [[cos θ, −L sin θ], [sin θ, L cos θ]] and Q = diag(accelNoise,
		// gyroNoise). For θ = 0 and L = 0.7, varX grows by 0.09, covXY by 0 and varY by about
		// 0.0019.
		varX += Math.cos(theta) * Math.cos(theta) * accelNoise + dcos * dcos
				* gyroNoise;
		covXY += Math.cos(theta) * accelNoise * Math.sin(theta) + dcos * ds
				* gyroNoise;
		varY += Math.sin(theta) * Math.sin(theta) * accelNoise + ds * ds
				* gyroNoise;

		notifyListener();
	}

	@Override
	public final void update(double heading, HeadingStatus status) {
		// The new heading is used from the next step on; the listener hears about it right away.
		this.heading = heading;
		if (listener != null) {
			listener.onHeadingUpdate(heading, status);
		}
	}

	private void notifyListener() {
		if (listener != null) {
			// Each report is marked CONFIRMED with source STEP.
			listener.onLocationUpdate(map.getGeoRef().toLatLng(
					position), getAccuracy(), LocationStatus.CONFIRMED,
					PositionSource.STEP);
			listener.onActivityUpdate(currentActivity());
		}
	}

	@Override
	public final double getEstimate() {
		return 0;
	}

	@Override
	public final void reset(SLCoordinate3D coordinate, double accuracy) {
		// Example: accuracy 3 sets both variances to 9 and clears the correlation.
		this.position = map.getGeoRef().toLocalPoint(coordinate);
		varX = accuracy * accuracy;
		covXY = 0;
		varY = accuracy * accuracy;
		notifyListener();
	}

	@Override
	public final SLCoordinate3D getLocation() {
		return new SLCoordinate3D(map.getGeoRef().toLatLng(position));
	}

	@Override
	public final void onStepCount(int count) {
		// Ignored unless the config enables pressure; only the floor changes, and only to one
		// the map has.
		if (!PositionConfig.getInstance().usePressure) {
			return;
		}
		final FloorMapInfo newFloor = map.shiftFloor(position.floor,
				count);
		if (map.hasFloor(newFloor)) {
			// x and y are kept; only the floor is replaced.
			position = new FloorPoint(position.toPoint2D(), newFloor);
		}
	}

	private MotionType currentActivity() {
		// Combines the pedometer's motion state with the heading detector's level.
		return NavFilter.resolveActivity(
				pedometer.stateTracker.getState(), changeDetector.level);
	}

	@Override
	public final void onStateChanged(HeadingChangeState state) {
		// Both state callbacks re-publish only the activity, not the position.
		if (listener != null) {
			listener.onActivityUpdate(currentActivity());
		}
	}

	@Override
	public final void onMotionStateChanged(MotionState state,
			double stepLength) {
		if (listener != null) {
			listener.onActivityUpdate(currentActivity());
		}
	}

	@Override
	public final double getAccuracy() {
		// Computes the square root of the covariance's larger eigenvalue, (a+b)/2 +
		// sqrt(((a−b)/2)² + c²), since (a+b)²/4 − ab equals ((a−b)/2)². Example: varX 4, varY 1,
		// cov 0 gives 2.5 + 1.5 = 4, which returns 2.
		final double avgv = (varX + varY) / 2;
		final double diff = (varX + varY) * (varX + varY) / 4 - varX
				* varY + covXY * covXY;
		final double majorAxis = Math.sqrt(Math.sqrt(diff) + avgv);
		return majorAxis;
	}

	@Override
	public final boolean isReady() {
		return false;
	}

	@Override
	public final boolean isRunning() {
		return running;
	}
}
