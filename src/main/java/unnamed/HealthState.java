package unnamed;

/**
 * Counter that rises on good updates and falls on failed ones, kept between lowerBound and
 * upperBound.
 */
public final class HealthState {

    // Dependencies
    final LocationFilter filter;

    // Output
    int counter;
    int upperBound;
    int lowerBound;
    double timeDiff;

    /**
     * Is true once the counter has reached the upper bound
     */
    boolean verified;

    /**
     * If pressure is enabled and reliable, the upper bound of the counter is raised
     */
    boolean pressureReliable;

    HealthState(LocationFilter filter) {
        this.filter = filter;
        reset();
        // Until update calls configure, pressure counts as unreliable and timeDiff is 1.
        configure(false, 1);
    }

    /**
     * Resets to a state without attempted activities and without verification.
     */
    public void reset() {
        this.verified = false;
        this.counter = 0;
    }

    /**
     * Configures configurable parameters of the health state such as the pressure information
     */
    public void configure(boolean isPressureReliable, double timeDiff) {
        this.timeDiff = timeDiff;
        this.pressureReliable = isPressureReliable;
        if (filter.config.usePressure && pressureReliable) {
            this.upperBound = filter.config.wifiReinitCounterThresholdExtraIfPressure;
        } else {
            // Without reliable pressure the counter cannot rise above zero.
            this.upperBound = 0;
        }
        this.lowerBound = -filter.config.wifiReinitCounterThreshold;

        // Clamps into [lowerBound, upperBound]: counter 3 with bounds −5 and 0 becomes 0. If the
        // bounds cross, lowerBound wins.
        counter = Math.min(upperBound, this.counter);
        counter = Math.max(lowerBound, this.counter);
    }

    @Override
    public String toString() {
        return "HealthState [counter=" + counter + ", lowerBound=" + lowerBound + ", upperBound=" + upperBound + ", timeDiff=" + timeDiff + ", verified=" + verified + ", isPressureReliable=" + pressureReliable + "]";
    }
}
