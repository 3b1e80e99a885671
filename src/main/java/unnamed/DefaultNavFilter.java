/*
 * Concrete navigation filter that passes each listener callback to a protected NavFilter handler:
 * resets go to setInitialLocation, headings to updateHeading, steps to handleStep, and beacon and
 * Wi-Fi result lists to the scan handlers, which act only when that radio is enabled. The
 * step-count callback stores its delta as a pending floor shift rather than counting steps.
 */
package unnamed;

import com.dorvofen.location.HeadingStatus;
import com.dorvofen.location.LocationException;
import com.dorvofen.location.SLCoordinate3D;
import java.util.ArrayList;
import java.util.List;

/**
 * Navigation filter that forwards sensor and scan events to {@link NavFilter}.
 * 
 */
public final class DefaultNavFilter extends NavFilter {
	public DefaultNavFilter(final NetworkMap networkMap, final RadioMap locationDatabase) {
        super(networkMap, locationDatabase);
    }

	@Override
    public final void reset(final SLCoordinate3D position, final double stdDev) throws LocationException {
        setInitialLocation(position, stdDev);
    }

    @Override
    public final void update(final double heading, final HeadingStatus headingStatus) {
        updateHeading(heading, headingStatus);
    }

    @Override
    public final void onStepDetected() {
        handleStep();
    }

    @Override
    public final void onResults(List<Measurement> results) {
        onBeaconScans(results);
    }

    @Override
    public final void onItems(ArrayList<WifiMeasurement> results) {
        onWifiScans(results);
    }

    /**
     * The delta becomes floorShift. updateWithScans treats a nonzero value as the number of
     * floors to shift.
     */
    @Override
    public final void onStepCount(int delta) {
        floorShift = delta;
    }

    @Override
    public final void onStateChanged(HeadingChangeState event) {
        // emitEstimate and emitActivityEstimate run the same code, so a heading-change event
        // republishes only the activity, never a position.
        emitEstimate();

    }

    @Override
    public final void onMotionStateChanged(MotionState state, double stepLength) {
        emitActivityEstimate();
    }
}
