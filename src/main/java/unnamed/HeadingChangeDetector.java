package unnamed;

/**
 * Filters measurement.pressure and its rate of change. It detects a sustained rise or fall of the
 * rate, turns the settled change into a signed count via stepLength (0.6), and reports it to the
 * listener.
 */
public final class HeadingChangeDetector implements HubListener {

	// Parameter for step length
	private double stepLength;
	
	// listener to handle triggers
	private HeadingListener listener;

	// flag to ignore initial readings
	boolean initialized;
	
	// state vector for pressure estimates
	private double previousTime, currentTime;
	/**
	 * estimate stays NaN until the first measurement arrives.
	 */
	private double estimate, estimateRate;
	private double innovation, innovationVariance;
	
	// covariance for the pressure estimates
	private double covariance00, covariance01, covariance11;
	private double measurementNoise,processNoise;
	
	// values determined during analysis of pressure
	private double stableValue, changeSize;
	
	// rolling maximum/minimum for derivative
	private double maxValue, minValue;
	private boolean rising;
	
	// parameters used to adjust algorithm
	private double hysteresis, accumulatedChange;
	private double lastDetectionTime, maxGapSeconds;
	
	// thresholds used for state transition
	private double swingThreshold, settleThreshold;
	private double changeThreshold, stationaryThreshold;
	
	HeadingChangeState phase;
	
	private PositionConfig config;
	
	// Level of activity
	int level;
	private double mediumThreshold;
	
	/**
	 * Creates a detector without a listener.
	 */
	public HeadingChangeDetector () {

		this(null);		
	}
	
	/**
	 * Creates a detector with the specified listener.
	 */
	public HeadingChangeDetector (HeadingListener listener ) {
		
		this.config = PositionConfig.getInstance();
		// listener to  report step counts
		this.listener = listener;
		
		// flag to indicate whether pressure differential has been initialized
		this.initialized = false;
		
		// Initialize (this) covariance matrix
		this.covariance00 = 1;
		this.covariance01 = 0;
		this.covariance11 = 0.02;
		
		// Initialize the pressure estimate and sampling interval
		this.estimate = Double.NaN;
		this.estimateRate = 0;
		this.measurementNoise = 0.1;
		this.processNoise = 1e-6;
		
		// Initialize the time instance
		this.previousTime = Double.NaN;
		this.currentTime = Double.NaN;
		this.lastDetectionTime = Double.NaN;
		
		// Initialize values used for state transitions and step detection
		this.stableValue = Double.NaN;
		this.changeSize = Double.NaN;
		
		this.stepLength = 0.6;
		
		this.hysteresis = 0.05;
		this.accumulatedChange = 0;
		this.maxGapSeconds = 30.0;
		
		this.rising = true;
		// By the update rules below, minValue follows the highest rate seen while rising, and
		// maxValue the lowest while falling.
		this.maxValue = Double.POSITIVE_INFINITY;
		this.minValue = Double.NEGATIVE_INFINITY;
		
		this.swingThreshold = 0.002;
		this.settleThreshold = 0.001;
		this.changeThreshold = 0.012;
		this.stationaryThreshold = 0.005;
		
		// Starts in the transient phase until the rate variance has settled.
		this.phase=HeadingChangeState.TRANSIENT_PHASE;		
		
		// Assume no activity initially
		this.level = 1;
		
		this.mediumThreshold = 0.05;

	}

	// Kalman filter update of the estimate and its rate with a new measurement
	private static void estimate(HeadingChangeDetector detector, double measurement, double dt) {
		
		// Predict the state and its covariance
		double predictedEstimate = detector.estimate + dt * detector.estimateRate;
		double predictedRate = detector.estimateRate;
		double predicted00 = detector.covariance00 + dt * 2.0 * detector.covariance01 + dt * dt * detector.covariance11;
		double predicted01 = detector.covariance01 + dt * detector.covariance11;
		double predicted11 = detector.covariance11 + detector.processNoise;
		
		// Innovation and its variance
		detector.innovation = measurement - predictedEstimate;
		detector.innovationVariance = predicted00 + detector.measurementNoise;
		
		// Filter gains
		double gain0 = predicted00 / detector.innovationVariance;
		double gain1 = predicted01 / detector.innovationVariance;
		
		// Correct the state and its covariance
		detector.estimate = predictedEstimate + gain0 * detector.innovation;
		detector.estimateRate = predictedRate + gain1 * detector.innovation;
		detector.covariance00 = (1.0 - gain0) * predicted00;
		detector.covariance01 = (1.0 - gain0) * predicted01;
		detector.covariance11 = -gain1 * predicted01 + predicted11;
	}
	
	public final void onPressureEvent (PressureMeasurement measurement) {
		
		// The pressure estimates have now initialized
		this.initialized = true;
		
		// Called once per measurement. It sets initialized on every call.
		if(this.config.usePressure)
		{
			this.config.allowNetworkMapBasedFloorTransitions = false;
		}
		
		// Save previous readings
		this.previousTime = this.currentTime;
		
		// Parse the pressure reading...
		this.currentTime = measurement.time / 1.0e9;
		
		// Initialize state estimate with the measured pressure reading
		if (Double.isNaN(this.previousTime)) {
			// Time is in nanoseconds, for example 1.5e9 gives 1.5 s. The first reading only seeds
			// the estimate, and the rate stays 0.
			this.estimate = measurement.pressure;
			return;
		} else
			estimate(this, measurement.pressure, this.currentTime-this.previousTime);

		// Update saturation levels
		if (this.estimateRate > this.minValue)
			this.minValue = this.estimateRate;
		if (this.estimateRate < this.maxValue)
			this.maxValue = this.estimateRate;
		
		// Detect swings and calculate the step measure (since the last swing)
		int swing = 0; 
		// swing is +1 when the rate drops more than 0.002 below its peak, and -1 when it climbs
		// more than 0.002 above its trough.
		if (this.rising) {
			if (this.estimateRate < this.minValue-this.swingThreshold) {
				this.maxValue = this.estimateRate;
				this.rising = false;
				swing = +1;
			}
		} else {
			if (this.estimateRate > this.maxValue+this.swingThreshold) {
				this.minValue = this.estimateRate;
				this.rising = true;
				swing = -1;
			}
		}

		// Save the previous state
		HeadingChangeState lastPhase = this.phase;
		
		// Update the state machine
		this.changeSize = Double.NaN;
		// changeSize remains NaN unless a change is detected on this call.
		switch(this.phase) {
		
		case TRANSIENT_PHASE:
			// Transition to the 'Unchanged' state
			if (this.covariance11 < this.settleThreshold && -this.stationaryThreshold< this.estimateRate && this.estimateRate < this.stationaryThreshold)
				this.phase = HeadingChangeState.UNCHANGED;
			break;
			
		case UNCHANGED:
			// Assume a stable waiting phase until we see a positive jump
			if (-this.stationaryThreshold < this.estimateRate && this.estimateRate < this.stationaryThreshold)
				this.stableValue = this.estimate;
			// A rate above 0.012 starts a DOWN change and below -0.012 an UP change. stableValue
			// only updates while |rate| < 0.005.
			if (this.estimateRate > this.changeThreshold)
				this.phase = HeadingChangeState.DOWN_CHANGE_IN_PROGRESS;
			else if (this.estimateRate < -this.changeThreshold)
				this.phase = HeadingChangeState.UP_CHANGE_IN_PROGRESS;
			break;
		
		case DOWN_CHANGE_IN_PROGRESS:
			if (swing > 0) {
				this.phase = HeadingChangeState.DOWN_CHANGE_DETECTED;
				// With no stable baseline yet, the change counts as 0.
				this.changeSize = Double.isNaN(this.stableValue) ? 0 : this.estimate-this.stableValue;
			}
			break;
			
		case UP_CHANGE_IN_PROGRESS:
			if (swing < 0) {
				this.phase = HeadingChangeState.UP_CHANGE_DETECTED;
				this.changeSize = Double.isNaN(this.stableValue) ? 0 : this.estimate-this.stableValue;
			}
			break;
			
		case DOWN_CHANGE_DETECTED:
			this.phase = HeadingChangeState.TRANSIENT_PHASE;
			
			// Uncertainty will decrease too quickly right after a change, so we increase it here
			this.covariance11 *= 9.0;
			break;

		case UP_CHANGE_DETECTED:
			this.phase = HeadingChangeState.TRANSIENT_PHASE;
			
			// Uncertainty will decrease too quickly right after a change, so we increase it here
			this.covariance11 *= 9.0;
			break;
		}
		
		// update the activity level
		if(this.phase.equals(HeadingChangeState.TRANSIENT_PHASE)) {
			this.level = 1;
		} else if(this.phase.equals(HeadingChangeState.UNCHANGED)) {
			this.level = 1;
		} else {
			// Level rises with |rate|: 0.03 gives 2 and 0.06 gives 3. Settled phases are always 1.
			if(Math.abs(this.estimateRate) < this.changeThreshold)
				this.level = 1;
			else if(Math.abs(this.estimateRate) < mediumThreshold)
				this.level = 2;
			else
				this.level = 3;
		}
				
		// Indicate that the target state has changed
		if (this.listener != null) {
			// The listener hears only phase changes, not every measurement.
			if (!this.phase.equals(lastPhase)) {
				this.listener.onStateChanged(this.phase);
			}
		}
		
		switch(this.phase) {
		
		// If a step has just been detected, increment the step counts and save the change
		case DOWN_CHANGE_DETECTED:
			
			// If it has been a very long time since the last detection, reset the previous change
			if (Double.isNaN(this.currentTime-this.lastDetectionTime) || this.currentTime-this.lastDetectionTime > this.maxGapSeconds)
				this.accumulatedChange = 0;
			
			// Calculate the change step count
			double stepFraction = this.changeSize+this.accumulatedChange+this.hysteresis;
			// NaN lastDetectionTime, on the first detection, counts as a long gap. For example,
			// changeSize 0.7 with hysteresis 0.05 gives 0.75 / 0.6 = 1.25, rounded to 1, reported
			// as -1.
			int steps = (int)Math.round(Math.abs(stepFraction/this.stepLength));
			
			// Add the current change to the previous one if the change is not significant
			if (steps == 0) {
				// Changes too small for one step accumulate until they add up, unless 30 s pass
				// between detections.
				this.accumulatedChange += this.changeSize;
			}
			// Otherwise add the steps to the total step counts
			else if (this.listener != null)
				this.listener.onStepCount(-steps);
			
			this.lastDetectionTime = this.currentTime;
			return;

		case UP_CHANGE_DETECTED:
			
			// If it has been a very long time since the last detection, reset the previous change
			if (Double.isNaN(this.currentTime-this.lastDetectionTime) || this.currentTime-this.lastDetectionTime > this.maxGapSeconds)
				this.accumulatedChange = 0;
			
			// Calculate the change step count
			stepFraction = this.changeSize+this.accumulatedChange-this.hysteresis;
			// Here hysteresis is subtracted and the count is positive: changeSize -0.7 gives
			// |-0.75 / 0.6|, rounded to 1.
			steps = (int)Math.round(Math.abs(stepFraction/this.stepLength));
		
			// Add the current change to the previous one if the change is not significant
			if (steps == 0) {
				this.accumulatedChange += this.changeSize;
			}
			// Otherwise add the steps to the total step counts
			else if (this.listener != null)
				this.listener.onStepCount(steps);
			
			this.lastDetectionTime = this.currentTime;
			break;
		
		default:
			break;
		}
	}
	
	public final void onMagnetometerEvent (MagnetometerMeasurement measurement){
		// Do nothing
	}

	public final void onAccelerometerEvent (AccelerometerMeasurement measurement) {
		// Do nothing
	}
	
	public final void onGyroEvent(GyroMeasurement measurement) {
		// Do nothing
	}

	public final void onUpdated() {
		// Do nothing
	}
}
