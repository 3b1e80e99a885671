/*
 * Tracks a walker on a link network with a particle filter whose particles are NetPos values with
 * weights held by the particle set. Step events resample the particles, move them through the step
 * model and optionally apply a heading update. Wi-Fi and beacon scans drop outlier readings,
 * advance the particles by elapsed time and reweight them through LocationFilter, using the
 * pending floorShift to test a floor hypothesis. After each update publishEstimate reduces the
 * particles to a mean position, spread and most likely floor, optionally smooths that, converts it
 * to latitude and longitude and notifies the NavListener. start connects the filter and its sensor
 * models to the event hubs, and stop disconnects them.
 */
package unnamed;

import com.dorvofen.location.FloorMapInfo;
import com.dorvofen.location.HeadingStatus;
import com.dorvofen.location.LocationException;
import com.dorvofen.location.LocationStatus;
import com.dorvofen.location.MotionType;
import com.dorvofen.location.SLCoordinate2D;
import com.dorvofen.location.SLCoordinate3D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class NavFilter implements Tracker, EstimateListener, StepListener, ResultListener, ItemsListener,
        HeadingListener {

    /**
     * Every flag and threshold below is read from this shared configuration when each event is
     * handled, so a change to it applies from the next event.
     */
    private static final PositionConfig settings = PositionConfig.getInstance();
    private final PedometerSensor pedometer;
    private final MeasurementModel measurementModel;
    private HeadingChangeDetector changeDetector;

    protected final NetworkMap map;
    private ParticleSet particles;
    private SimulationController stepModel;
    private UpdateStrategySelector stepUpdater;
    private PositionState positionSmoother;

    private LocationFilter locationFilter;

    private boolean running;
    private double heading;
    /**
     * Package-private so DefaultNavFilter.onStepCount can set it; a nonzero value is a count of
     * floors changed that the next scan must check, and updateWithScans sets it back to 0 once
     * that check is settled.
     */
    int floorShift;
    /**
     * Steps since the last STANDARD_UPDATE scan result; when it reaches
     * settings.stepsToUnconfirmed, handleStep downgrades a CONFIRMED status.
     */
    private int stepCount;
    private RadioMap radioMap;
    /**
     * Floor of the last published location, used as the base when a pending floorShift is turned
     * into a floor hypothesis.
     */
    private FloorMapInfo currentFloor;

    /**
     * Seconds of the previous scan; a value of 0 or below means no scan yet, so the first scan
     * yields a zero time delta.
     */
    private double lastTimestamp = -1;

    /**
     * RSSI per measurement id from the previous scan only; it is replaced by the newest scan, so
     * an id missing from that scan loses its history.
     */
    private Map<MeasurementId, Double> lastRssi;

    private NavListener listener;
    private LocationStatus locationStatus = LocationStatus.NO_LOCATION_AVAILABLE;
    /**
     * Result of the latest scan update; it changes only in updateWithScans, so after a reinit
     * every publish, including step and manual ones, skips the listener until a later scan gives
     * another result.
     */
    private UpdateResult filterResult = UpdateResult.NO_USED_WIFI;

    public NavFilter(NetworkMap networkMap, RadioMap radioMap) {
        // Uses 200 particles.
        this(networkMap, radioMap, 200);
    }

    private NavFilter(NetworkMap networkMap, RadioMap radioMap, int nParticles) {
        stepCount = settings.stepsToUnconfirmed;
        running = false;
        map = networkMap;
        this.radioMap = radioMap;

        // Particles are seeded from radio map samples when that map is available, otherwise from
        // the network's first link id.
        if (radioMap.isAvailable()) {
            particles = new ParticleSet(nParticles, radioMap.generateSamples());
        } else {
            particles = new ParticleSet(nParticles, map.getFirstLinkId());
        }

        locationFilter = new LocationFilter(radioMap);
        stepUpdater = new UpdateStrategySelector(networkMap);
        stepModel = new SimulationController(networkMap);
        new StepEstimate(0, 0);
        heading = 0;
        floorShift = 0;
        lastRssi = new HashMap<MeasurementId, Double>();
        final SLCoordinate2D start = networkMap.getGeoRef().networkLocation;

        // The pedometer and measurement model call back into this filter through their listener
        // fields, and the heading change detector receives this filter in its constructor; start
        // then hooks them to the event hubs.
        pedometer = new PedometerSensor();
        pedometer.listener = this;
        measurementModel = new MeasurementModel(networkMap.isSubpath());
        measurementModel.setOrigin(start);
        measurementModel.listener = this;
        changeDetector = new HeadingChangeDetector(this);

        positionSmoother = new PositionState();

    }

    public final void start() {
        ListenerHub.addListener(measurementModel);
        pedometer.start();
        ListenerHub.addListener(changeDetector);
        // Scan listeners are added only when the radio map is available, because scans weight
        // particles against it; stop removes them in either case.
        if (radioMap.isAvailable()) {
            ItemsHub.addListener(this);
            ListenerRegistry.addListener(this);
        }
        running = true;
    }

    public final void stop() {
        running = false;
        pedometer.stop();
        ListenerHub.removeListener(measurementModel);
        ListenerHub.removeListener(changeDetector);
        ItemsHub.removeListener(this);
        ListenerRegistry.removeListener(this);
    }

    @Override
    public String toString() {
        String info = "";
        info += "NavFilter information:\n";
        info += particles.toString();
        info += map.toString();
        info += radioMap.toString();

        return info;
    }

    /**
     * Combines a motion state with the heading change detector's level: level 1 keeps the basic
     * motion, while 2 and 3 name a vertical mode, e.g. WALKING with 2 gives STAIR and STANDING
     * with 3 gives ELEVATOR. Other levels fall back to the basic motion, except that RUNNING falls
     * back to WALKING. Any state outside the four handled gives UNKNOWN.
     */
    public static MotionType resolveActivity(final MotionState motionState,
            final int discreteState) {
        MotionType motionType = MotionType.UNKNOWN;
        if (motionState.equals(MotionState.STANDING)) {
            switch (discreteState) {
            case 1:
                motionType = MotionType.STANDING;
                break;
            case 2:
                motionType = MotionType.ESCALATOR;
                break;
            case 3:
                motionType = MotionType.ELEVATOR;
                break;
            default:
                motionType = MotionType.STANDING;
            }
        } else if (motionState.equals(MotionState.WALKING)) {
            switch (discreteState) {
            case 1:
                motionType = MotionType.WALKING;
                break;
            case 2:
                motionType = MotionType.STAIR;
                break;
            case 3:
                motionType = MotionType.ELEVATOR;
                break;
            default:
                motionType = MotionType.WALKING;
            }
        } else if (motionState.equals(MotionState.RUNNING)) {
            switch (discreteState) {
            case 1:
                motionType = MotionType.RUNNING;
                break;
            case 2:
                motionType = MotionType.STAIR;
                break;
            case 3:
                motionType = MotionType.STAIR;
                break;
            default:
                motionType = MotionType.WALKING;
                break;
            }
        } else if (motionState.equals(MotionState.UNKNOWN)) {
            switch (discreteState) {
            case 1:
                motionType = MotionType.UNKNOWN;
                break;
            case 2:
                motionType = MotionType.ESCALATOR;
                break;
            case 3:
                motionType = MotionType.ELEVATOR;
                break;
            default:
                motionType = MotionType.UNKNOWN;
                break;
            }
        }
        return motionType;
    }

    /**
     * Reads the pedometer's motion state and the detector's level at call time, so the result
     * follows whatever those objects last saw.
     */
    private MotionType currentActivity() {
        final MotionState motionState = pedometer.stateTracker.getState();
        final int discreteState = this.changeDetector.level;
        return resolveActivity(motionState, discreteState);
    }

    public final boolean isRunning() {
        return running;
    }

    public final void setListener(NavListener listener) {
        this.listener = listener;
    }

    public final void clearListener() {
        this.listener = null;
    }

    /**
     * Builds the estimate from normalized weights: the position is the weighted mean of each
     * particle's map point, the spread is the square root of the weighted mean squared distance
     * from that mean, and the floor is the one holding the most total weight. For example, weights
     * 1, 1 and 2 on floors A, A and B sum to 4, give A and B 0.5 each, and A wins because only a
     * strictly larger weight replaces the leader.
     */
    private MapPosEstimate estimatePosition() {
        final List<NetPos> particles = this.particles.particles;
        final double weights[] = this.particles.weights;

        double x = 0.0;
        double y = 0.0;
        double posVariance = 0.0;
        double deltaX;
        double deltaY;
        int size = weights.length;

        double[] xValues = new double[size];
        double[] yValues = new double[size];

        List<FloorMapInfo> floorLevels = new ArrayList<FloorMapInfo>();
        List<Double> floorWeights = new ArrayList<Double>();

        double weightSum = MathUtil.sum(weights);
        // Guards against dividing by zero: if every weight is 0, all normalized weights are 0, so
        // the mean falls on the local origin, the spread is 0 and the floor is the first one seen.
        if (weightSum <= 0) {
            weightSum = 0.000001;
        }

        for (int i = 0; i < size; i++) {
            final HeadingMapPos m = map.toLocation(particles.get(i));
            x += weights[i] / weightSum * m.getX();
            y += weights[i] / weightSum * m.getY();

            // Floors are matched with equals through a linear search, so each distinct floor gets
            // one running weight total.
            if (floorLevels.contains(m.floor)) {
                final int index = floorLevels.indexOf(m.floor);
                floorWeights.set(index,
                        floorWeights.get(index) + weights[i] / weightSum);
            } else {
                floorLevels.add(m.floor);
                floorWeights.add(weights[i] / weightSum);
            }
            xValues[i] = m.getX();
            yValues[i] = m.getY();
        }

        for (int i = 0; i < size; i++) {
            deltaX = xValues[i] - x;
            deltaY = yValues[i] - y;
            posVariance += weights[i] / weightSum * (deltaX * deltaX + deltaY * deltaY);
        }

        final double posStdDev = Math.sqrt(posVariance);

        int floorCandidatesCount = floorLevels.size();
        Double maxProb = 0.0;
        int i_star = 0;
        // Floor -100 can never be chosen by weight; if it is the only floor or no floor has
        // positive weight, i_star stays 0 and the first floor seen is used.
        for (int i = 0; i < floorCandidatesCount; i++) {
            Double prob = floorWeights.get(i);
            FloorMapInfo level = floorLevels.get(i);
            if (prob > maxProb && !level.equals(new FloorMapInfo(-100))) {
                maxProb = prob;
                i_star = i;
            }
        }

        FloorMapInfo chosenLevel = floorLevels.get(i_star);

        final HeadingMapPos result = new HeadingMapPos(new FloorPoint(x, y,
                chosenLevel), 0);

        // The stored heading is turned into an angle relative to the map's reference and then into
        // degrees, e.g. a relative angle of pi/2 becomes 90.
        double rel_orientation = map.getGeoRef().relativeOrientation(heading);
        double degrees;
        degrees = rel_orientation * 180 / Math.PI;

        // This intermediate estimate only supplies the fields copied into the returned one, which
        // carries the heading in degrees.
        final MapPosEstimate mapPosEstimate = new MapPosEstimate(result,
                posStdDev);
        return new MapPosEstimate(mapPosEstimate.getX(),
                mapPosEstimate.getY(), mapPosEstimate.floor, degrees,
                mapPosEstimate.posStdDev);
    }

    public final SLCoordinate3D getLocation() {
        final MapPosEstimate mapPos = estimatePosition();
        return map.getGeoRef().toLatLng(mapPos);
    }

    /**
     * Processes one scan in this order: filter outliers, return early if both radios are off or
     * nothing is left, predict by elapsed time, weight the particles against the scan, set the
     * location status, then publish.
     */
    private void updateWithScans(List<? extends Measurement> measurements) {

        /* Strip out the outliers and cache the valid readings. */
        final List<Measurement> outliers = new ArrayList<Measurement>();
        Map<MeasurementId, Double> newLastRssi = new HashMap<MeasurementId, Double>();
        // A reading is an outlier when its RSSI is above the absolute maximum, or when it rose or
        // fell from the previous reading of the same id by more than the matching limit; e.g. -70
        // then -50 is a rise of 20, rejected under a rise limit of 15. Outliers are still stored
        // as the next scan's baseline.
        for (Measurement measurement : measurements) {
            final Double lastMeasuredRssi = lastRssi.get(measurement.getId());
            if (measurement.getRssi() > settings.outlierRejectionMaxThreshold){
            	outliers.add(measurement);
            } else if (lastMeasuredRssi != null
                    && measurement.getRssi() - lastMeasuredRssi > settings.outlierRejectionMaxPosDiffThreshold) {
                outliers.add(measurement);
            } else if (lastMeasuredRssi != null
                    && measurement.getRssi() - lastMeasuredRssi < settings.outlierRejectionMaxNegDiffThreshold) {
                outliers.add(measurement);
            }
            newLastRssi.put(measurement.getId(), measurement.getRssi());
        }
        // Mutates the caller's list, so the scan list the event source passed in loses its
        // outliers.
        measurements.removeAll(outliers);
        lastRssi = newLastRssi;

        final RadioEnableState state = settings.radioEnableState;
        // The RSSI history is already updated at this point, so it keeps changing even while both
        // radios are disabled.
        if (!(state.isWifiEnabled() || state.isBluetoothEnabled()))
            return;

        if (measurements.isEmpty())
            return;

        // Time comes from the first remaining reading; e.g. scans at 10 s and 12.5 s give a delta
        // of 2.5 s, and the first scan gives 0.
        long currentTime = measurements.get(0).getTimeInNanos();
        if (lastTimestamp <= 0)
            lastTimestamp = currentTime / 1e9;
        final double delta = currentTime / 1e9 - lastTimestamp;
        lastTimestamp = currentTime / 1e9;

        /* predict particles using noise -- based on time */
        stepModel.refreshSimulator();
        stepModel.simulator.advance(particles, delta * 3);

        /* update particles using measurements */
        UpdateResult result;
        // Checks a pending floor shift only when pressure use is on, the detector is initialized
        // and the map has several floors; otherwise scans take the ordinary update below.
        if (settings.usePressure && settings.usePressure
                && changeDetector.initialized && floorShift != 0
                && map.isMultiFloor()) {
            // floor expected from the last known floor and the missed floor changes
            final FloorMapInfo floorHypothesis = map.shiftFloor(
                    currentFloor, floorShift);

            /* worst case: we are lost, do a floor agnostic init */
            if (Math.abs(floorShift) > 3) {
                // floorShift is cleared here only if the update reports GLOBAL_REINIT, so a shift
                // of more than 3 floors stays pending otherwise.
                result = locationFilter.update(particles, measurements, true,
                        false, delta);
                if (result.equals(UpdateResult.GLOBAL_REINIT)) {
                    floorShift = 0;
                }

                /* the expected floor exists: check the scans against it */
            } else if (map.hasFloor(floorHypothesis)) {
                // The usable readings decide whether a reinit is tried against the hypothesis
                // floor's samples; wifiUsed records that test for isReady. A successful reinit
                // resets the health state and reports FLOOR_CHANGE_DETECTION_REINIT, and a failed
                // one falls back to an ordinary update.
                final List<? extends Measurement> used = locationFilter.database.filterUsableReadings(measurements);
                locationFilter.wifiUsed = locationFilter.exceedsApLimit(used);
                if (locationFilter.exceedsApLimit(used) && !used.isEmpty()) {
                    if (locationFilter.applyCandidates(particles, used,
                            locationFilter.database.samplesAt(floorHypothesis),
                            locationFilter.config.wifiReinitFloorThresh)) {
                        locationFilter.healthState.reset();
                        result = UpdateResult.FLOOR_CHANGE_DETECTION_REINIT;
                    } else {
                        result = locationFilter.update(particles, measurements,
                                true, true, delta);
                    }
                } else {
                    result = UpdateResult.NO_USED_WIFI;
                }

                // Any other result keeps floorShift, so the next scan tests the same hypothesis
                // again.
                if (result.equals(UpdateResult.FLOOR_CHANGE_DETECTION_REINIT)) {
                    floorShift = 0;
                } else if (result.equals(UpdateResult.STANDARD_UPDATE)) {
                    floorShift = 0;
                }

            } else {
                // The shifted floor is not in the map, so the hypothesis is dropped and an
                // ordinary update runs.
                result = locationFilter.update(particles, measurements, true,
                        false, delta);
                floorShift = 0;
            }

        } else {
            // jumpingFloors is false while the detector reports an up or down change in progress.
            if (settings.usePressure && changeDetector.initialized
                    && map.isMultiFloor()) {
                boolean jumpingFloors = true;

                if (changeDetector.phase.equals(HeadingChangeState.DOWN_CHANGE_IN_PROGRESS)
                        || changeDetector.phase.equals(HeadingChangeState.UP_CHANGE_IN_PROGRESS)) {
                    jumpingFloors = false;
                }
                result = locationFilter.update(particles, measurements,
                        jumpingFloors, true, delta);

            } else {
                result = locationFilter.update(particles, measurements, true,
                        settings.usePressure && changeDetector.initialized, delta);
            }
        }

        filterResult = result;
        // STANDARD_UPDATE confirms the location and restarts the step count; NO_USED_WIFI means no
        // location; every other result, such as a reinit, leaves the location unconfirmed.
        switch (filterResult) {

        case STANDARD_UPDATE:
            stepCount = 0;
            locationStatus = LocationStatus.CONFIRMED;
            break;
        case NO_USED_WIFI:
            locationStatus = LocationStatus.NO_LOCATION_AVAILABLE;
            break;
        default:
            locationStatus = LocationStatus.UNCONFIRMED;
            break;
        }

        publishEstimate(PositionSource.WIFI);
    }

    /**
     * With LAMBDA_FILTER on a map that is not a subpath, the first estimate is taken as it is. A
     * floor change or a jump beyond the distance threshold is also taken raw and makes the next
     * posSmootherMaxUnfilterUpdates estimates raw too; e.g. with 3 the following three publishes
     * skip smoothing. Otherwise the new estimate is interpolated with a lambda chosen by activity:
     * stairs and escalators use the walking lambda and other activities use 1.0.
     */
    private void publishEstimate(PositionSource source) {

        MapPosEstimate estimate = null;

        if (!map.isSubpath()) {
            switch (settings.posSmootherMethod) {
            case NONE:
                estimate = estimatePosition();
                break;
            case LAMBDA_FILTER:
                PositionState s = positionSmoother;
                MapPosEstimate newItem = estimatePosition();
                MotionType activity = currentActivity();

                if (s.current == null) {
                    s.current = newItem;
                } else if (s.count > 0) {
                    s.count--;
                    s.current = newItem;
                } else {
                    FloorMapInfo floor = s.current.floor;

                    if (!floor.equals(newItem.floor)) {
                        s.current = newItem;
                        s.count = s.settings.posSmootherMaxUnfilterUpdates;
                    } else if (s.current.distanceTo(newItem) > s.settings.posSmootherDistanceThreshold) {
                        s.current = newItem;
                        s.count = s.settings.posSmootherMaxUnfilterUpdates;
                    } else {
                        switch (activity) {
                        case STANDING:
                            s.current = s.interpolate(newItem,
                                    s.settings.posSmootherLambdaStanding);
                            break;
                        case WALKING:
                            s.current = s.interpolate(newItem,
                                    s.settings.posSmootherLambdaWalking);
                            break;
                        case STAIR:
                            s.current = s.interpolate(newItem,
                                    s.settings.posSmootherLambdaWalking);
                            break;
                        case ESCALATOR:
                            s.current = s.interpolate(newItem,
                                    s.settings.posSmootherLambdaWalking);
                            break;
                        default:
                            s.current = s.interpolate(newItem, 1.0f);
                            break;
                        }
                    }
                }
                estimate = s.current;
                break;
            default:
                estimate = estimatePosition();
            }
        } else {
            estimate = estimatePosition();
        }

        // currentFloor follows every published location, even when the listener is not notified.
        final SLCoordinate3D location = map.getGeoRef().toLatLng(estimate);
        currentFloor = location.floorNr;

        // A global or local reinit moves particles abruptly, so such an estimate is kept from the
        // listener.
        boolean failed = filterResult.equals(UpdateResult.GLOBAL_REINIT)
                || filterResult.equals(UpdateResult.LOCAL_REINIT);
        if (listener != null && !failed) {
            listener.onLocationUpdate(location, estimate.posStdDev,
                    locationStatus, source);
            listener.onActivityUpdate(currentActivity());
        }
    }

    /**
     * Recomputes the full estimate on each call.
     */
    public final double getAccuracy() {
        return estimatePosition().posStdDev;
    }

    /**
     * Returns the relative orientation of the link with the most particles, with ties going to the
     * link seen first. An empty particle set leaves indexOfMax at -1, and keys.get throws.
     */
    public final double getEstimate() {
        ArrayList<LinkId> keys = new ArrayList<LinkId>();
        ArrayList<Integer> values = new ArrayList<Integer>();

        int segments = particles.particles.size();
        for (int i = 0; i < segments; i++) {
            LinkId key = particles.particles.get(i).linkId;
            int indexOfKey = keys.indexOf(key);
            if (indexOfKey != -1) {
                values.set(indexOfKey, values.get(indexOfKey) + 1);
            } else {
                keys.add(key);
                values.add(1);
            }
        }

        Integer maxValue = -1;
        int indexOfMax = -1;
        int count = values.size();
        for (int i = 0; i < count; i++) {
            Integer value = values.get(i);
            if (value.compareTo(maxValue) > 0) {
                maxValue = value;
                indexOfMax = i;
            }
        }

        LinkId linkId = keys.get(indexOfMax);
        return map.getRelativeLinkOrientation(linkId);
    }

    /**
     * Returns LocationFilter's wifiUsed flag, which the floor-hypothesis branch of updateWithScans
     * sets.
     */
    public final boolean isReady() {
        return locationFilter.wifiUsed;
    }

    /**
     * Projects the position onto the network, then puts each particle on the projected link at a
     * Gaussian-scattered distance; a sample that lands on a node is moved to a randomly chosen
     * connected link until it lies on no node. Status becomes UNCONFIRMED and the estimate is
     * published as MANUAL, still subject to the reinit suppression.
     */
    protected final void setInitialLocation(SLCoordinate3D position,
            double standardDeviation) throws LocationException {
        final GeoReference geoRef = map.getGeoRef();
        final FloorPoint local = geoRef.toLocalPoint(position);
        final NetPos netPos = map.projectPoint(local);

        for (int i = 0; i < particles.particles.size(); i++) {
            NetPos sample = new NetPos(netPos.linkId, netPos.distance + RandomSampler.nextGaussian(standardDeviation));

            // move samples that end on a node onto a randomly chosen connected link
            NodeId boundary = map.getBoundaryNode(sample);
            while (boundary != null) {
                List<LinkSegment> connected = new ArrayList<LinkSegment>(map.getNodeLinks(boundary));
                int index = RandomSampler.nextInt(connected.size());
                sample = map.relocate(sample, connected.get(index).getLinkId());

                boundary = map.getBoundaryNode(sample);
            }
            particles.setParticle(i, sample);
        }

        locationStatus = LocationStatus.UNCONFIRMED;
        publishEstimate(PositionSource.MANUAL);
    }

    /**
     * The stored heading drives the next step's StepEstimate and the orientation in each estimate.
     */
    protected final void updateHeading(double newHeading,
            HeadingStatus headingStatus) {
        heading = newHeading;
        if (listener != null) {
            listener.onHeadingUpdate(newHeading, headingStatus);
        }
    }

    /**
     * stepCount rises even when step detection is off, but then the method returns before any
     * status change or publish. Resampling comes before the step prediction, so the move applies
     * to the resampled set.
     */
    protected final void handleStep() {
        StepEstimate step = new StepEstimate(settings.stepLength, heading);
        stepCount++;

        if (settings.useStepDetect) {
            particles.resample();
            stepModel.estimate(particles, step);
        } else {
            return;
        }

        // The heading update runs only for the two measurement-based heading modes.
        if (settings.useHeading
                && (settings.headingMethod
                        .equals(UpdateMode.TIME_AND_MEASUREMENT_UPDATE) || settings.headingMethod
                        .equals(UpdateMode.MEASUREMENT_UPDATE_ONLY))) {
            stepUpdater.refreshStrategy();
            stepUpdater.strategy.update(particles, step);
        }

        // Enough steps without a confirming scan downgrade CONFIRMED to UNCONFIRMED; other
        // statuses stay as they are.
        if (stepCount >= settings.stepsToUnconfirmed
                && locationStatus.equals(LocationStatus.CONFIRMED)) {
            locationStatus = LocationStatus.UNCONFIRMED;
        }

        publishEstimate(PositionSource.STEP);
    }

    protected final void emitEstimate() {
        if (listener != null) {
            listener.onActivityUpdate(currentActivity());
        }
    }

    protected final void emitActivityEstimate() {
        if (listener != null) {
            listener.onActivityUpdate(currentActivity());
        }
    }

    /**
     * Each scan handler runs the update only while its own radio is enabled.
     */
    protected final void onBeaconScans(List<Measurement> results) {
        if(settings.radioEnableState.isBluetoothEnabled())
        	updateWithScans(results);
    }

    protected final void onWifiScans(ArrayList<WifiMeasurement> results) {
    	if(settings.radioEnableState.isWifiEnabled())
    		updateWithScans(results);
    }
}
