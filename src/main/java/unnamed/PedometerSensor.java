package unnamed;

// detects step events and the current motion state using peak detection on the magnitude of accelerometer readings
public final class PedometerSensor implements MotionStateListener, HubListener {
    private PositionConfig config;

    public MotionStateTracker stateTracker;
    public StepListener listener;
    private StepWindow peakWindow;
    private long lastTimestamp;
    private boolean stepCandidateDetected;
    private double blockedUntil; //time in seconds until which the detection of steps is halted
    private double blockDuration; //the duration of the blocking interval after a step has been detected

    public PedometerSensor() {
        config = PositionConfig.getInstance();

        stateTracker = new MotionStateTracker();

        stepCandidateDetected = false;
        blockedUntil = 0;
        blockDuration = config.minStepIntervalInSec;
        peakWindow = new StepWindow(blockDuration);
    }

    public String toString() {
        String res = "";
        res += "stepThreshold:" + config.stepThreshold;
        res += ", \t stepLength:" + config.stepLength;
        res += ", \t stepFreq:" + stateTracker.stepFrequency;
        res += ", \t walkingState:" + stateTracker.getState();
        res += ", \t stepCandidateIsDetected:" + stepCandidateDetected;

        return res;
    }

    /**
     * Detaches from both the hub and the state tracker; start attaches to both.
     */
    public void stop() {
        ListenerHub.removeListener(this);
        stateTracker.listeners.remove(this);
    }

    public void start() {
        ListenerHub.addListener(this);
        stateTracker.listeners.add(this);
    }

    @Override
    public void onAccelerometerEvent(AccelerometerMeasurement accelMeasurement) {
        // add the magnitude of the acceleration to the peak window
        double magnitude = Math.sqrt(Math.pow(accelMeasurement.accelX, 2.0)
                + Math.pow(accelMeasurement.accelY, 2.0)
                + Math.pow(accelMeasurement.accelZ, 2.0));
        peakWindow.samples.add(new MagnitudeSample(accelMeasurement.time, magnitude));
        // drop the oldest samples while the window spans more than its length
        while (peakWindow.samples.size() >= 2) {
            int last = peakWindow.samples.size() - 1;
            if (!(1e-09 * (peakWindow.samples.get(last).timestamp - peakWindow.samples.get(0).timestamp) > peakWindow.windowLength)) {
                break;
            }
            peakWindow.samples.remove(0);
        }
        lastTimestamp = accelMeasurement.time;

        // With useStepDetect off, neither detection nor frequency decay runs.
        if (config.useStepDetect &&
                !(blockedUntil > 1e-09 * lastTimestamp)) {
            boolean previousCandidateStatus = stepCandidateDetected;

            // a step candidate is a rise from the window minimum to a later maximum above the threshold
            boolean candidate;
            if (peakWindow.samples.size() >= 2) {
                MagnitudeSample min = null;
                MagnitudeSample max = null;
                for (MagnitudeSample sample : peakWindow.samples) {
                    if (min == null || sample.magnitude < min.magnitude) {
                        min = sample;
                    }
                    // Strict comparisons keep the earliest sample on ties for both the minimum and
                    // the maximum.
                    if (max != null && !(sample.magnitude > max.magnitude)) {
                        continue;
                    }
                    max = sample;
                }
                SampleExtremes extremes = new SampleExtremes(min, max);
                if (extremes.min == null || extremes.max == null) {
                    candidate = false;
                } else {
                    boolean minBeforeMax = extremes.min.timestamp < extremes.max.timestamp;
                    // The rise must exceed stepThreshold and the minimum must come strictly before
                    // the maximum, so a falling magnitude is never a step.
                    candidate = extremes.max.magnitude - extremes.min.magnitude > peakWindow.config.stepThreshold && minBeforeMax;
                }
            } else {
                candidate = false;
            }
            stepCandidateDetected = candidate;
            // Only a change from no candidate to candidate counts, so one peak spanning many
            // samples is one step.
            boolean risingEdge = stepCandidateDetected && !previousCandidateStatus;

            //does not allow another detection until enough time has passed
            if (stepCandidateDetected) {
                // E.g. a candidate at 10 s with a 0.3 s block halts detection until 10.3 s.
                blockedUntil = 1e-09 * lastTimestamp + blockDuration;
            }

            if (!stepCandidateDetected) { //decay the step frequency while no step is detected
                // Applied on every non-candidate sample, so the frequency shrinks geometrically
                // while no step is seen.
                stateTracker.stepFrequency = stateTracker.config.lambdaNoStep * stateTracker.stepFrequency;
                stateTracker.updateState();
            }

            // With no listener, steps update neither the frequency nor lastTimestamp.
            if (risingEdge && this.listener != null) {
                listener.onStepDetected();
                double dt = 1e-09 * (lastTimestamp - stateTracker.lastTimestamp);
                // Steps 0.25 s apart or closer leave the frequency unchanged. Otherwise it is an
                // exponential blend, e.g. lambda 0.8, frequency 1.5 and dt 0.5 give 1.6.
                if (0.25 < dt) {
                    stateTracker.stepFrequency = stateTracker.config.lambdaStepDetected * stateTracker.stepFrequency
                            + (1.0 - stateTracker.config.lambdaStepDetected) * (1.0 / dt);
                    stateTracker.updateState();
                    stateTracker.lastTimestamp = lastTimestamp;
                }
            }
        }

    }

    public void onGyroEvent(GyroMeasurement m) {
    }

    public void onMagnetometerEvent(MagnetometerMeasurement m) {
    }

    public void onPressureEvent(PressureMeasurement m) {
    }

    public void onMotionStateChanged(MotionState motionState, double stepLength) {
        // The listener must be set before any state change reaches here.
        listener.onMotionStateChanged(motionState, stepLength);
    }

    public void onUpdated() {
    }
}
