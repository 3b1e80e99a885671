/*
 * Holds one process-wide set of tuning values for a positioning engine: radio switches, step and
 * heading detection, re-initialisation thresholds, position smoothing and background scan
 * scheduling. getInstance creates the single object on first use, and the private constructor
 * fills every field through setDefaults, which can also be called later to reset them. readConfig
 * walks a JSON object token by token and overwrites only the fields whose keys appear, leaving all
 * others at their current values. toString dumps the settings as one "$ASET name = value" line
 * each. Fields are plain mutable members, and apart from instance creation no method here takes a
 * lock.
 */
package unnamed;

import com.dorvofen.location.MissingFieldException;
import com.dorvofen.location.ParseException;
import java.io.IOException;
import com.fasterxml.jackson.core.JsonToken;

/**
 * Final with a private constructor, so the only instance is the one getInstance hands out.
 */
public final class PositionConfig
{
    /**
     * Null until the first getInstance call; nothing in this class ever resets it, so that one
     * object stays in use from then on.
     */
    private static PositionConfig instance = null;
    public boolean enableWifi;
    public boolean enableBluetooth;
    /**
     * Set from JSON through trySetStepUpdaterMethod, so a name the lookup rejects leaves the
     * previous value in place.
     */
    UpdateType stepUpdaterMethod;
    /**
     * Set from JSON through trySetStepSimulatorMethod, with the same keep-old-value behaviour on a
     * rejected label.
     */
    SimulationMode stepSimulatorMethod;
    /**
     * Public and shared by reference. readConfig changes this object's three sub-fields in place,
     * while setDefaults replaces it with a fresh object.
     */
    public RadioEnableState radioEnableState;
    int bluetoothScanInterval;
    boolean useHeading;
    /**
     * Set through setHeadingMethod, which does not catch errors from the name lookup.
     */
    UpdateMode headingMethod;
    boolean useStepDetect;
    boolean useRelativeWifi;
    /**
     * These three private values have no readConfig key and no accessor here, so within this class
     * they only take their defaults and appear in toString.
     */
    private double relWifiDead;
    private double relWifiVariance;
    private double wifiLowerBound;
    public boolean logToDB;
    /**
     * Read from the system property positioning.serverUrl on every setDefaults call, with a
     * built-in fallback; readConfig has no key for it.
     */
    String serverUrl;
    /**
     * Rebuilt from a fixed string on each setDefaults call; readConfig has no key for it.
     */
    SdkVersion sdkVersion;

    double headingDiffFactor;
    double headingDiffTerm;

    /**
     * Fed by the JSON key resampleInterval rather than its own name, and readConfig only accepts
     * values above zero.
     */
    int resInterval;
    double stepLengthStdDev;
    double headingStdDev;
    /**
     * Has no readConfig key, so only setDefaults sets it, unlike minInitPositionStdDev next to it.
     */
    private double initPositionStdDevForSubpath;
    private double minInitPositionStdDev;
    /**
     * readConfig keeps this within 0 to 1 inclusive by ignoring any value outside that range.
     */
    double minEffectiveNumber;
    /**
     * readConfig accepts only non-negative values for this factor.
     */
    public double stdToUncertaintyRadiusFactor;

    double wifiReinitThresh;
    double wifiReinitFloorThresh;
    double wifiReinitGlobalThresh;
    double minWifiLikelihood;
    double minWifiExpectedLevel;
    double wifiMeasurementVariance;
    double bluetoothMeasurementVariance;
    int minNrWifi;
    /**
     * Derived from usePressure in setDefaults. readConfig sets it only from its own key and does
     * not recompute it when usePressure changes.
     */
    boolean allowNetworkMapBasedFloorTransitions;
    private boolean usePartialWifi;
    private boolean useReducedWifiReinit;
    /**
     * readConfig stores stdDevMin and stdDevMax exactly as given, with no check on how the two
     * relate.
     */
    public double stdDevMin;
    public double stdDevMax;
    int stepsToUnconfirmed;
    int wifiLevelOffset;
    int minNrRadioForReinit;
    int wifiReinitCounterThreshold;
    double wifiReinitTimeThreshold;
    int wifiReinitCounterThresholdExtraIfPressure;
    double wifiReinitTimeThresholdExtraIfPressure;
    boolean alwaysDoGlobalReinit;
    boolean useQuickReinit;

    boolean localReinitEnabled;
    boolean floorReinitEnabled;
    boolean globalReinitEnabled;

    boolean usePressure;

    /**
     * toString calls toString on this, so it must not be null when the settings are printed;
     * readConfig has no key for it.
     */
    LocalizationMode initAlgorithmMode;

    /**
     * These three have no readConfig key, so they keep their defaults (-10, +30, -30) unless other
     * code in the package assigns them.
     */
    double outlierRejectionMaxThreshold;
    double outlierRejectionMaxPosDiffThreshold;
    double outlierRejectionMaxNegDiffThreshold;

    /* filtered position smoothing */
    int posSmootherMaxUnfilterUpdates;
    double posSmootherLambdaStanding;
    double posSmootherLambdaWalking;
    double posSmootherDistanceThreshold;
    /**
     * toString reads its label member directly, so it must be non-null before printing. readConfig
     * sets it from FilterMode.fromLabel without catching errors.
     */
    FilterMode posSmootherMethod;

    /**
     * These thresholds come in pairs, and by default each upward value sits above its downward
     * partner (1.0 versus 0.5, 2.5 versus 2.0). readConfig does not enforce that ordering.
     */
    double standingToWalkingStepFreqThreshold;
    double walkingToStandingStepFreqThreshold;
    double walkingToRunningStepFreqThreshold;
    double runningToWalkingStepFreqThreshold;
    double lambdaStepDetected;
    double lambdaNoStep;

    double minNodeDistThreshold;

    /* step detector settings */
    double stepLength;
    /**
     * readConfig accepts only non-negative values here. stepLength and the two heading-report
     * minimums below have no key there.
     */
    double stepThreshold;
    double minTimeDiffForHeadingReport;
    double minHeadingDiffForHeadingReport;
    double minStepIntervalInSec;
    boolean useGyro;
    boolean useSLHeading;

    /* Gyro settings */
    double thresholdFactor;
    boolean useGyroBias;
    /**
     * readConfig replaces this as a whole only when x, y and z are all present. A partial object
     * throws and leaves this reference untouched.
     */
    GyroBias gyroBias;

    double maxBufferTime;

    /* background check interval */
    public double timeBetweenBackgroundChecksInSec;

    /* wifi checking */
    double scanIntervalInBackgroundHighForWifiInSec;
    int repetitionsInBackgroundHighForWifi;

    /* BT checking */
    double scanIntervalInBackgroundHighForBTInSec;
    int repetitionsInBackgroundHighForBT;

    /* wifi checking */
    double scanIntervalInBackgroundLowForWifiInSec;
    int repetitionsInBackgroundLowForWifi;

    /* BT checking */
    double scanIntervalInBackgroundLowForBTInSec;
    int repetitionsInBackgroundLowForBT;

    /* wifi checking */
    double scanIntervalInBackgroundSleepForWifiInSec;
    int repetitionsInBackgroundSleepForWifi;

    /* BT checking */
    double scanIntervalInBackgroundSleepForBTInSec;
    int repetitionsInBackgroundSleepForBT;

    double highMaxNetworkLimitInSec;
    double highMaxBackgroundLimitInSec;

    double lowMaxNetworkLimitInSec;
    double lowMaxBackgroundLimitInSec;

    /**
     * Private, so getInstance is the only creator. Every field already holds its default before
     * the object is first handed out.
     */
    private PositionConfig() {
        setDefaults();
    }

    /**
     * Overwrites every instance field with its built-in value and creates new RadioEnableState and
     * GyroBias objects, so a caller still holding the old ones stops seeing later changes. It can
     * be called on the live instance to undo readConfig, and it takes no lock of its own.
     */
    public void setDefaults(){
        /* basic settings */
        enableWifi = true;
        enableBluetooth = true;
        stepUpdaterMethod = UpdateType.HEADING_DEPENDENT_UPDATE;
        stepSimulatorMethod = SimulationMode.HEADING_AND_JUMP_DEPENDENT_SIM;
        radioEnableState = new RadioEnableState(OnOffState.ON, SwitchState.ON, PowerState.ON);
        bluetoothScanInterval = 1300;
        useHeading = true;
        headingMethod = UpdateMode.TIME_AND_MEASUREMENT_UPDATE;
        useStepDetect = true;
        useRelativeWifi = true;
        relWifiDead = 5;
        relWifiVariance = 125;
        wifiLowerBound = -130;
        logToDB = true;
        // Read again on each reset, so a changed system property takes effect at the next
        // setDefaults call. The fallback applies when the property is unset.
        serverUrl = System.getProperty("positioning.serverUrl", "http://positioning.example");
        sdkVersion = new SdkVersion("3.0.12");

        headingDiffFactor = 1.0;
        headingDiffTerm = 0.2;

        resInterval = 5;
        stepLengthStdDev = 0.7;
        headingStdDev = 0.5;
        initPositionStdDevForSubpath = 0.1;
        minInitPositionStdDev = 1.0;
        // Within the 0 to 1 range that readConfig enforces for this key.
        minEffectiveNumber = 0.9;
        stdToUncertaintyRadiusFactor = 1.5;

        // Evaluates to about -1.55. The floor and global thresholds below are lower still, so by
        // default both sit under this one.
        wifiReinitThresh = -0.31 * 5;
        wifiReinitFloorThresh = -1.6275000000000002;
        wifiReinitGlobalThresh = -1.6275000000000002;
        minWifiLikelihood = 0;
        minWifiExpectedLevel = -100;
        wifiMeasurementVariance = 125;
        bluetoothMeasurementVariance= 80;
        minNrWifi = 2;
        usePartialWifi = false;
        useReducedWifiReinit = false;

        stdDevMin = 1.5;
        stdDevMax = 10.0;
        stepsToUnconfirmed = 20;
        wifiLevelOffset = 0;
        minNrRadioForReinit = 3;

        // The pressure extras default higher than the base values: 5 versus 2 for the counters and
        // 12 versus 8 for the time thresholds.
        wifiReinitCounterThreshold = 2;
        wifiReinitTimeThreshold = 8;
        wifiReinitCounterThresholdExtraIfPressure = 5;
        wifiReinitTimeThresholdExtraIfPressure = 12;

        alwaysDoGlobalReinit = false;
        useQuickReinit = true;

        localReinitEnabled = true;
        floorReinitEnabled = true;
        globalReinitEnabled = true;

        usePressure = false;
        // Computed from usePressure just above, so the statement order matters: with usePressure
        // false this becomes true. A later readConfig that flips usePressure does not recompute
        // it.
        allowNetworkMapBasedFloorTransitions = !usePressure;

        initAlgorithmMode = LocalizationMode.DR_WIFI;

        outlierRejectionMaxThreshold = -10.0;
        outlierRejectionMaxPosDiffThreshold = 30.0;
        outlierRejectionMaxNegDiffThreshold = -30.0;

        posSmootherMaxUnfilterUpdates = 3;
        posSmootherLambdaStanding = 0.25;
        posSmootherLambdaWalking = 1.0;
        posSmootherDistanceThreshold = 10.0;
        posSmootherMethod = FilterMode.LAMBDA_FILTER;

        standingToWalkingStepFreqThreshold = 1.0;
        walkingToStandingStepFreqThreshold = 0.5;
        walkingToRunningStepFreqThreshold = 2.5;
        runningToWalkingStepFreqThreshold = 2.0;
        lambdaStepDetected = 0.75;
        lambdaNoStep = 0.99;

        minNodeDistThreshold = 1.0;

        stepLength = 0.7;
        stepThreshold = 0.12;
        minTimeDiffForHeadingReport = 0.1;
        minHeadingDiffForHeadingReport = 0.05;
        minStepIntervalInSec = 0.32;
        useGyro = true;
        useSLHeading = true;

        thresholdFactor = 2.5;
        useGyroBias = false;
        gyroBias = new GyroBias(0.0, 0.0, 0.0);

        maxBufferTime = 1.0;

        /* background check time interval */
        timeBetweenBackgroundChecksInSec = 10.0;

        /* wifi checking */
        scanIntervalInBackgroundHighForWifiInSec = 0.0;
        // Each background tier pairs a scan interval with a repetition count: high is 0.0 s and 3,
        // low is 30 s and 2, sleep is 300 s and 1. Wi-Fi and Bluetooth use the same values.
        repetitionsInBackgroundHighForWifi = 3;

        /* BT checking */
        scanIntervalInBackgroundHighForBTInSec = 0.0;
        repetitionsInBackgroundHighForBT = 3;

        /* wifi checking */
        scanIntervalInBackgroundLowForWifiInSec = 30.0;
        repetitionsInBackgroundLowForWifi = 2;

        /* BT checking */
        scanIntervalInBackgroundLowForBTInSec = 30.0;
        repetitionsInBackgroundLowForBT = 2;

        /* wifi checking */
        scanIntervalInBackgroundSleepForWifiInSec = 300.0;
        repetitionsInBackgroundSleepForWifi = 1;

        /* BT checking */
        scanIntervalInBackgroundSleepForBTInSec = 300.0;
        repetitionsInBackgroundSleepForBT = 1;

        // Written as products of seconds: 60 s and 3,600 s (one hour) for the high limits, 300 s
        // (five minutes) and 43,200 s (twelve hours) for the low limits.
        highMaxNetworkLimitInSec = 60.0;
        highMaxBackgroundLimitInSec = 60 * 60.0;
        lowMaxNetworkLimitInSec = 5 * 60.0;
        lowMaxBackgroundLimitInSec = 12 * 60 * 60.0;
    }

    /**
     * Synchronized on the class, so concurrent first calls still create exactly one object. Later
     * calls return that object, and the lock covers only this lookup, not later reads or writes of
     * its fields.
     */
    public static synchronized PositionConfig getInstance() {
        if (instance == null)
            instance = new PositionConfig();
        return instance;
    }

    /**
     * Builds one "$ASET name = value" line per setting, each ending in a newline. Some lines print
     * fixed literals that are not fields here, such as kalmanGain 3.1 and four method keys as 0.
     * useRelativeWifi is printed under the name useRelative, so the output does not map one-to-one
     * onto the fields or onto readConfig's keys.
     */
    @Override
    public String toString() {
        return "$ASET enableWifi = " + enableWifi + "\n"
                + "$ASET enableBluetooth = " + enableBluetooth + "\n"

                + "$ASET useStepDetect = " + useStepDetect + "\n"
                + "$ASET stepUpdaterMethod = " + stepUpdaterMethod + "\n"
                + "$ASET stepSimulatorMethod = " + stepSimulatorMethod + "\n"
                + "$ASET radioEnableState = " + radioEnableState + "\n"
                + "$ASET bluetoothScanInterval = " + bluetoothScanInterval + "\n"

                + "$ASET useHeading = " + useHeading + "\n"
                + "$ASET headingMethod = " + headingMethod + "\n"

                + "$ASET useRelative = " + useRelativeWifi + "\n"
                + "$ASET usePressure = " + usePressure + "\n"
                + "$ASET relWifiDead = " + relWifiDead + "\n"
                + "$ASET relWifiVariance = " + relWifiVariance + "\n"
                + "$ASET allowNetworkMapBasedFloorTransitions = " + allowNetworkMapBasedFloorTransitions + "\n"
                + "$ASET initAlgorithmMode = " + initAlgorithmMode.toString() + "\n"
                + "$ASET wifiLowerBound = " + wifiLowerBound + "\n"

                + "$ASET logToDB = " + logToDB + "\n"
                + "$ASET useWifiModeScanOnly = " + false + "\n"
                + "$ASET alwaysReportNavFilterPosition = " + false + "\n"

                + "$ASET headingDiffFactor = " + headingDiffFactor + "\n"
                + "$ASET headingDiffTerm = " + headingDiffTerm + "\n"

                // simple navigation settings
                + "$ASET minEffectiveNumber = " + minEffectiveNumber + "\n"
                + "$ASET resInterval = " + resInterval + "\n"
                + "$ASET stepLengthStdDev = " + stepLengthStdDev + "\n"
                + "$ASET headingStdDev = " + headingStdDev + "\n"
                + "$ASET initPositionStdDevForSubpath = " + initPositionStdDevForSubpath + "\n"
                + "$ASET minInitPositionStdDev = " + minInitPositionStdDev + "\n"
                + "$ASET minNodeDistThreshold = " + minNodeDistThreshold + "\n"

                // navigation filter particles settings
                + "$ASET stdToUncertaintyRadiusFactor = " + stdToUncertaintyRadiusFactor + "\n"
                + "$ASET kalmanGain = " + 3.1 + "\n"

                // position smoother
                + "$ASET posSmootherMaxUnfilterUpdates = " + posSmootherMaxUnfilterUpdates + "\n"
                + "$ASET posSmootherLambdaStanding = " + posSmootherLambdaStanding + "\n"
                + "$ASET posSmootherLambdaWalking = " + posSmootherLambdaWalking + "\n"
                + "$ASET posSmootherDistanceThreshold = " + posSmootherDistanceThreshold + "\n"
                + "$ASET posSmootherMethod = " + posSmootherMethod.label + "\n"

                + "$ASET standingToWalkingStepFreqThreshold = " + standingToWalkingStepFreqThreshold + "\n"
                + "$ASET walkingToStandingStepFreqThreshold = " + walkingToStandingStepFreqThreshold + "\n"
                + "$ASET walkingToRunningStepFreqThreshold = " + walkingToRunningStepFreqThreshold + "\n"
                + "$ASET runningToWalkingStepFreqThreshold = " + runningToWalkingStepFreqThreshold + "\n"
                + "$ASET lambdaStepDetected = " + lambdaStepDetected + "\n"
                + "$ASET lambdaNoStep = " + lambdaNoStep + "\n"

                + "$ASET wifiReinitThresh = " + wifiReinitThresh + "\n"
                + "$ASET wifiReinitFloorThresh = " + wifiReinitFloorThresh + "\n"
                + "$ASET wifiReinitGlobalThresh = " + wifiReinitGlobalThresh + "\n"

                + "$ASET wifiMeasurementVariance = " + wifiMeasurementVariance + "\n"
                + "$ASET bluetoothMeasurementVariance = " + bluetoothMeasurementVariance + "\n"

                + "$ASET minNrWifi = " + minNrWifi + "\n"
                + "$ASET minWifiLikelihood = " + minWifiLikelihood + "\n"
                + "$ASET usePartialWifi = " + usePartialWifi + "\n"
                + "$ASET useReducedWifiReinit = " + useReducedWifiReinit + "\n"

                + "$ASET stepsToUnconfirmed = " + stepsToUnconfirmed + "\n"
                + "$ASET wifiLevelOffset = " + wifiLevelOffset + "\n"
                + "$ASET minNrRadioForReinit = " + minNrRadioForReinit + "\n"

                // auto re-init settings
                + "$ASET wifiReinitCounterThreshold = " + wifiReinitCounterThreshold + "\n"
                + "$ASET wifiReinitTimeThreshold = " + wifiReinitTimeThreshold + "\n"
                + "$ASET wifiReinitCounterThresholdExtraIfPressure = " + wifiReinitCounterThresholdExtraIfPressure + "\n"
                + "$ASET wifiReinitTimeThresholdExtraIfPressure = " + wifiReinitTimeThresholdExtraIfPressure + "\n"

                // outlier rejection settings
                + "$ASET outlierRejectionMaxThreshold = " + outlierRejectionMaxThreshold + "\n"
                + "$ASET outlierRejectionMaxPosDiffThreshold = " + outlierRejectionMaxPosDiffThreshold + "\n"
                + "$ASET outlierRejectionMaxNegDiffThreshold = " + outlierRejectionMaxNegDiffThreshold + "\n"

                + "$ASET useQuickReinit = " + useQuickReinit + "\n"

                + "$ASET localReinitEnabled = " + localReinitEnabled + "\n"
                + "$ASET floorReinitEnabled = " + floorReinitEnabled + "\n"
                + "$ASET globalReinitEnabled = " + globalReinitEnabled + "\n"

                + "$ASET makeNetPosFeasibleMethod = " + 0 + "\n"
                + "$ASET headingDifferenceLikelihoodMethodInMap = " + 0 + "\n"
                + "$ASET updateWeightsMethod = " + 0 + "\n"
                + "$ASET headingDifferenceLikelihoodMethodInNavFilter = " + 0 + "\n"

                + "$ASET minNodeDistThreshold = " + minNodeDistThreshold + "\n"
                + "$ASET stepLength = " + stepLength + "\n"
                + "$ASET stepThreshold = " + stepThreshold + "\n"
                + "$ASET minTimeDiffForHeadingReport = " + minTimeDiffForHeadingReport + "\n"
                + "$ASET minHeadingDiffForHeadingReport = " + minHeadingDiffForHeadingReport + "\n"
                + "$ASET minStepIntervalInSec = " + minStepIntervalInSec + "\n"
                + "$ASET useGyro = " + useGyro + "\n"
                + "$ASET useSLHeading = " + useSLHeading + "\n"

                // gyro settings
                + "$ASET thresholdFactor = " + thresholdFactor + "\n"
                + "$ASET useGyroBias = " + useGyroBias + "\n"
                + "$ASET gyroBias = " + gyroBias + "\n"

                + "$ASET maxBufferTime = " + maxBufferTime + "\n"

                // background check settings
                + "$ASET timeBetweenBackgroundChecksInSec = " + timeBetweenBackgroundChecksInSec + "\n"

                // background wifi counters
                + "$ASET scanIntervalInBackgroundHighForWifiInSec = " + scanIntervalInBackgroundHighForWifiInSec + "\n"
                + "$ASET repetitionsInBackgroundHighForWifi = " + repetitionsInBackgroundHighForWifi + "\n"

                // background BT counters
                + "$ASET scanIntervalInBackgroundHighForBTInSec = " + scanIntervalInBackgroundHighForBTInSec + "\n"
                + "$ASET repetitionsInBackgroundHighForBT = " + repetitionsInBackgroundHighForBT + "\n"

                // background wifi counters
                + "$ASET scanIntervalInBackgroundLowForWifiInSec = " + scanIntervalInBackgroundLowForWifiInSec + "\n"
                + "$ASET repetitionsInBackgroundLowForWifi = " + repetitionsInBackgroundLowForWifi + "\n"

                // background BT counters
                + "$ASET scanIntervalInBackgroundLowForBTInSec = " + scanIntervalInBackgroundLowForBTInSec + "\n"
                + "$ASET repetitionsInBackgroundLowForBT = " + repetitionsInBackgroundLowForBT + "\n"

                // sleeping wifi counters
                + "$ASET scanIntervalInBackgroundSleepForWifiInSec = " + scanIntervalInBackgroundSleepForWifiInSec + "\n"
                + "$ASET repetitionsInBackgroundSleepForWifi = " + repetitionsInBackgroundSleepForWifi + "\n"

                // sleeping BT counters
                + "$ASET scanIntervalInBackgroundSleepForBTInSec = " + scanIntervalInBackgroundSleepForBTInSec + "\n"
                + "$ASET repetitionsInBackgroundSleepForBT = " + repetitionsInBackgroundSleepForBT + "\n"

                + "$ASET highMaxNetworkLimitInSec = " + highMaxNetworkLimitInSec + "\n"
                + "$ASET highMaxBackgroundLimitInSec = " + highMaxBackgroundLimitInSec + "\n"
                + "$ASET lowMaxNetworkLimitInSec = " + lowMaxNetworkLimitInSec + "\n"
                + "$ASET lowMaxBackgroundLimitInSec = " + lowMaxBackgroundLimitInSec + "\n";
    }

    /**
     * Swallows any exception from the name lookup, returns false and keeps the previous
     * stepUpdaterMethod. readConfig ignores the result, so a bad name is dropped without notice.
     */
    private boolean trySetStepUpdaterMethod(String str) {
        try {
            stepUpdaterMethod = UpdateType.fromName(str);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Same pattern for stepSimulatorMethod, but with a label lookup instead of a name lookup.
     */
    private boolean trySetStepSimulatorMethod(String str) {
        try {
            stepSimulatorMethod = SimulationMode.fromLabel(str);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Unlike the two try-set helpers, this lets any exception from UpdateMode.fromName escape.
     * That ends readConfig, and the keys read before it stay applied.
     */
    private void setHeadingMethod(String str) {
        headingMethod = UpdateMode.fromName(str);
    }

    /**
     * Consumes the members of one JSON object up to and including its END_OBJECT, so the reader
     * must already be past that object's START_OBJECT. Each pass expects nextToken to land on a
     * field name, then steps onto the value. Known keys overwrite their field and unknown keys
     * have their value skipped. Updates happen one key at a time, so an exception midway leaves
     * earlier keys applied. For a repeated scalar key, the last occurrence wins.
     */
    public void readConfig(JsonReader jr) throws ParseException, IOException {
        // run for at most 10 million iterations, to prevent infinite loops:
        int iterations = 0; int lim = (int)1e7;
        while (jr.nextToken() != JsonToken.END_OBJECT) {
            // The check uses the count before it is incremented. Passes with counts 0 through
            // 9,999,999 run, ten million members in all, and the next pass throws. This bounds the
            // loop if the reader never yields END_OBJECT.
            if (iterations++ >= lim) {
                throw new ParseException("Hit the iteration threshold, parsing failed.");
            }
            // Every known case sets this, including cases that reject an out-of-range value, so
            // only unknown keys reach the skipChildren call after the switch.
            boolean succeeded = false;
            final String key = jr.getCurrentName();
            // move from the field name to its value
            jr.nextToken();
            // A switch on a null String throws NullPointerException, so a null name is mapped to
            // the empty string. No case matches that, and it is handled like an unknown key.
            switch (key == null ? "" : key) {
                case "enableWifi":
                    enableWifi = jr.getBooleanValue();
                    succeeded = true;
                    break;
                case "enableBluetooth":
                    enableBluetooth = jr.getBooleanValue();
                    succeeded = true;
                    break;
                case "stepUpdaterMethod":
                    // The helper's false result is not checked. succeeded is set either way
                    // because the value is a single token the reader already sits on.
                    trySetStepUpdaterMethod(jr.getText());
                    succeeded = true;
                    break;
                case "stepSimulatorMethod":
                    trySetStepSimulatorMethod(jr.getText());
                    succeeded = true;
                    break;
                case "radioEnableState":
                    // This edits the current object in place. Sub-fields missing
                    // from the JSON keep their values, and every holder of this reference sees the
                    // change.
                    // This reads up to the END_OBJECT of the nested radioEnableState object.
                    // Unlike the outer loop and the gyroBias loop, it has no iteration limit.
                    while (jr.nextToken() != JsonToken.END_OBJECT) {
                        final String keyRadioEnableState = jr.getCurrentName();
                        jr.nextToken();
                        switch (keyRadioEnableState == null ? "" : keyRadioEnableState) {
                            case "bluetoothEnableState":
                                radioEnableState.bluetoothEnableState = OnOffState.fromString(jr.getText());
                                break;
                            case "wifi2p4GHzEnableState":
                                radioEnableState.wifi2p4GHzEnableState = SwitchState.fromString(jr.getText());
                                break;
                            case "wifi5GHzEnableState":
                                radioEnableState.wifi5GHzEnableState = PowerState.fromString(jr.getText());
                                break;
                            default:
                                // An unknown member's nested value is skipped whole.
                                jr.skipChildren();
                                break;
                        }
                    }
                    // The inner loop stopped on the nested END_OBJECT, so the whole nested object
                    // has been consumed and the key counts as handled.
                    succeeded = true;
                    break;
                case "bluetoothScanInterval":
                    // Stored as given with no range check, unlike the guarded values further down.
                    bluetoothScanInterval =  jr.getIntValue();
                    succeeded = true;
                    break;
                case "useHeading":
                    useHeading = jr.getBooleanValue();
                    succeeded = true;
                    break;
                case "headingMethod":
                    setHeadingMethod(jr.getText());
                    succeeded = true;
                    break;
                case "useStepDetect":
                    useStepDetect = jr.getBooleanValue();
                    succeeded = true;
                    break;
                case "useRelativeWifi":
                    useRelativeWifi = jr.getBooleanValue();
                    succeeded = true;
                    break;
                // Worked case: a value of 0 or -3 fails the check, so resInterval keeps its
                // current value (5 after setDefaults) and the key still counts as handled.
                case "resampleInterval": {
                    int temp = jr.getIntValue();
                    if (temp > 0)
                        resInterval = temp;
                    succeeded = true;
                } break;
                // Negative values are dropped without notice, and zero is accepted.
                case "stepLengthStdDev": {
                    double temp = jr.getDoubleValue();
                    if (temp >= 0.0)
                        stepLengthStdDev = temp;
                    succeeded = true;
                } break;
                // Same non-negative guard as above. The int literal 0 is widened to 0.0 for the
                // comparison.
                case "headingStdDev": {
                    double temp = jr.getDoubleValue();
                    if (temp >= 0)
                        headingStdDev = temp;
                    succeeded = true;
                } break;
                case "minInitPositionStdDev": {
                    double temp = jr.getDoubleValue();
                    if (temp >= 0)
                        minInitPositionStdDev = temp;
                    succeeded = true;
                } break;
                // The smoother keys below, like most numeric keys in this switch, are stored
                // without any bound.
                case "posSmootherMaxUnfilterUpdates": {
                    posSmootherMaxUnfilterUpdates = jr.getIntValue();
                    succeeded = true;
                } break;
                case "posSmootherLambdaStanding": {
                    posSmootherLambdaStanding = jr.getDoubleValue();
                    succeeded = true;
                } break;
                case "posSmootherLambdaWalking": {
                    posSmootherLambdaWalking = jr.getDoubleValue();
                    succeeded = true;
                } break;
                case "posSmootherDistanceThreshold": {
                    posSmootherDistanceThreshold = jr.getDoubleValue();
                    succeeded = true;
                } break;
                // Any exception from FilterMode.fromLabel is not caught, so it ends readConfig at
                // this key.
                case "posSmootherMethod": {
                    posSmootherMethod = FilterMode.fromLabel(jr.getText());
                    succeeded = true;
                } break;
                case "standingToWalkingStepFreqThreshold": {
                    standingToWalkingStepFreqThreshold = jr.getDoubleValue();
                    succeeded = true;
                } break;
                case "walkingToStandingStepFreqThreshold": {
                    walkingToStandingStepFreqThreshold = jr.getDoubleValue();
                    succeeded = true;
                } break;
                case "walkingToRunningStepFreqThreshold": {
                    walkingToRunningStepFreqThreshold = jr.getDoubleValue();
                    succeeded = true;
                } break;
                case "runningToWalkingStepFreqThreshold": {
                    runningToWalkingStepFreqThreshold = jr.getDoubleValue();
                    succeeded = true;
                } break;
                case "lambdaStepDetected": {
                    lambdaStepDetected = jr.getDoubleValue();
                    succeeded = true;
                } break;
                case "lambdaNoStep": {
                    lambdaNoStep = jr.getDoubleValue();
                    succeeded = true;
                } break;
                // Only values from 0 to 1 inclusive are accepted: 0.5 replaces the value, while
                // 1.2 or -0.1 is ignored and the old value stays.
                case "minEffectiveNumber": {
                    double temp = jr.getDoubleValue();
                    if (0 <= temp && temp <= 1)
                        minEffectiveNumber = temp;
                    succeeded = true;
                } break;
                case "stdToUncertaintyRadiusFactor": {
                    double temp = jr.getDoubleValue();
                    if (temp >= 0)
                        stdToUncertaintyRadiusFactor = temp;
                    succeeded = true;
                } break;
                case "wifiReinitThresh": {
                    wifiReinitThresh = jr.getDoubleValue();
                    succeeded = true;
                } break;
                case "wifiReinitFloorThresh": {
                    wifiReinitFloorThresh = jr.getDoubleValue();
                    succeeded = true;
                } break;
                case "wifiReinitGlobalThresh": {
                    wifiReinitGlobalThresh = jr.getDoubleValue();
                    succeeded = true;
                } break;
                // Negative values are ignored, and zero, the default, is accepted.
                case "minWifiLikelihood": {
                    double temp = jr.getDoubleValue();
                    if (temp >= 0)
                        minWifiLikelihood = temp;
                    succeeded = true;
                } break;
                case "minWifiExpectedLevel": {
                    minWifiExpectedLevel = jr.getDoubleValue();
                    succeeded = true;
                } break;
                case "wifiMeasurementVariance": {
                    wifiMeasurementVariance = jr.getDoubleValue();
                    succeeded = true;
                } break;
                case "bluetoothMeasurementVariance": {
                    bluetoothMeasurementVariance = jr.getDoubleValue();
                    succeeded = true;
                } break;
                // Set only when its own key is present; it is never rederived from usePressure
                // here.
                case "allowNetworkMapBasedFloorTransitions": {
                    allowNetworkMapBasedFloorTransitions = jr.getBooleanValue();
                    succeeded = true;
                } break;
                case "usePartialWifi": {
                    usePartialWifi = jr.getBooleanValue();
                    succeeded = true;
                }break;
                case "useReducedWifiReinit": {
                    useReducedWifiReinit  = jr.getBooleanValue();
                    succeeded = true;
                }break;
                case "stdDevMin": {
                    stdDevMin = jr.getDoubleValue();
                    succeeded=true;
                } break;
                case "stdDevMax": {
                    stdDevMax = jr.getDoubleValue();
                    succeeded=true;
                } break;
                case "stepsToUnconfirmed": {
                    stepsToUnconfirmed = jr.getIntValue();
                    succeeded = true;
                } break;
                case "wifiLevelOffset": {
                    wifiLevelOffset = jr.getIntValue();
                    succeeded = true;
                } break;
                case "minNrRadioForReinit": {
                    minNrRadioForReinit = jr.getIntValue();
                    succeeded = true;
                } break;
                case "wifiReinitCounterThreshold": {
                    wifiReinitCounterThreshold = jr.getIntValue();
                    succeeded = true;
                } break;
                case "wifiReinitTimeThreshold": {
                    wifiReinitTimeThreshold =jr.getDoubleValue();
                    succeeded = true;
                } break;
                case "wifiReinitCounterThresholdExtraIfPressure": {
                    wifiReinitCounterThresholdExtraIfPressure = jr.getIntValue();
                    succeeded = true;
                } break;
                case "wifiReinitTimeThresholdExtraIfPressure": {
                    wifiReinitTimeThresholdExtraIfPressure = jr.getDoubleValue();
                    succeeded = true;
                } break;
                case "alwaysDoGlobalReinit": {
                    alwaysDoGlobalReinit = jr.getBooleanValue();
                    succeeded = true;
                } break;
                case "useQuickReinit": {
                    useQuickReinit = jr.getBooleanValue();
                    succeeded = true;
                } break;
                // Changes only usePressure. allowNetworkMapBasedFloorTransitions keeps its earlier
                // value, which is true after setDefaults, unless its own key is also sent.
                case "usePressure": {
                    usePressure = jr.getBooleanValue();
                    succeeded = true;
                } break;
                // Non-negative only; a negative threshold is dropped and the old one stays.
                case "stepThreshold": {
                    double temp = jr.getDoubleValue();
                    if (temp >= 0.0)
                        stepThreshold = temp;
                    succeeded = true;
                } break;
                case "minStepIntervalInSec": {
                    minStepIntervalInSec = jr.getDoubleValue();
                    succeeded = true;
                } break;
                case "useGyro": {
                    useGyro = jr.getBooleanValue();
                    succeeded = true;
                } break;
                case "useSLHeading": {
                    useSLHeading = jr.getBooleanValue();
                    succeeded = true;
                } break;
                case "thresholdFactor": {
                    thresholdFactor = jr.getDoubleValue();
                    succeeded = true;
                } break;
                case "useGyroBias": {
                    useGyroBias = jr.getBooleanValue();
                    succeeded = true;
                } break;
                // Unlike radioEnableState, the three components are collected first and a new
                // GyroBias is built only once all are known, so a failed read never leaves a
                // half-updated bias.
                case "gyroBias": {
                    int gyroBiasIterations = 0;
                    // Boxed Doubles let null mean absent, so a real 0.0 still counts as present.
                    Double x = null, y = null, z = null;
                    while (jr.nextToken() != JsonToken.END_OBJECT) {
                        // Same pre-increment check as the outer loop, but capped at 10,000 members
                        // of the nested object.
                        if (gyroBiasIterations++ >= 10000)
                            throw new ParseException("Hit the iteration threshold, parsing failed.");
                        final String keyGyroBias = jr.getCurrentName();
                        jr.nextToken();
                        switch (keyGyroBias == null ? "" : keyGyroBias) {
                            case "x":
                                x = jr.getDoubleValue();
                                break;
                            case "y":
                                y = jr.getDoubleValue();
                                break;
                            case "z":
                                z = jr.getDoubleValue();
                                break;
                            default:
                                // Skips an object or array value under an unknown key. The null
                                // check avoids calling skipChildren when the reader reports no
                                // current token.
                                if (jr.getCurrentToken() != null)
                                    jr.skipChildren();
                                break;
                        }
                    }
                    // Any missing component throws MissingFieldException after the nested object
                    // has been fully read. gyroBias keeps its previous value, and the rest of the
                    // outer object is left unread.
                    if (x == null) {throw new MissingFieldException("x field is missing");}
                    if (y == null) {throw new MissingFieldException("y field is missing");}
                    if (z == null) {throw new MissingFieldException("z field is missing");}
                    gyroBias = new GyroBias(x, y, z);
                    succeeded = true;
                } break;
                case "localReinitEnabled": {
                    localReinitEnabled = jr.getBooleanValue();
                    succeeded = true;
                } break;
                case "floorReinitEnabled": {
                    floorReinitEnabled = jr.getBooleanValue();
                    succeeded = true;
                } break;
                case "globalReinitEnabled": {
                    globalReinitEnabled = jr.getBooleanValue();
                    succeeded = true;
                } break;
                // The limit and background scan keys below are stored as given: ints for
                // repetition counts and doubles for the second-based values.
                case "highMaxNetworkLimitInSec": {
                    highMaxNetworkLimitInSec = jr.getDoubleValue();
                    succeeded = true;
                } break;
                case "highMaxBackgroundLimitInSec": {
                    highMaxBackgroundLimitInSec = jr.getDoubleValue();
                    succeeded = true;
                } break;
                case "lowMaxNetworkLimitInSec": {
                    lowMaxNetworkLimitInSec = jr.getDoubleValue();
                    succeeded = true;
                } break;
                case "lowMaxBackgroundLimitInSec": {
                    lowMaxBackgroundLimitInSec = jr.getDoubleValue();
                    succeeded = true;
                } break;
                case "timeBetweenBackgroundChecksInSec": {
                    timeBetweenBackgroundChecksInSec = jr.getDoubleValue();
                    succeeded = true;
                } break;
                case "scanIntervalInBackgroundHighForWifiInSec": {
                    scanIntervalInBackgroundHighForWifiInSec = jr.getDoubleValue();
                    succeeded = true;
                } break;
                case "repetitionsInBackgroundHighForWifi": {
                    repetitionsInBackgroundHighForWifi = jr.getIntValue();
                    succeeded = true;
                } break;
                case "scanIntervalInBackgroundHighForBTInSec": {
                    scanIntervalInBackgroundHighForBTInSec = jr.getDoubleValue();
                    succeeded = true;
                } break;
                case "repetitionsInBackgroundHighForBT": {
                    repetitionsInBackgroundHighForBT = jr.getIntValue();
                    succeeded = true;
                } break;
                case "scanIntervalInBackgroundLowForWifiInSec": {
                    scanIntervalInBackgroundLowForWifiInSec = jr.getDoubleValue();
                    succeeded = true;
                } break;
                case "repetitionsInBackgroundLowForWifi": {
                    repetitionsInBackgroundLowForWifi = jr.getIntValue();
                    succeeded = true;
                } break;
                case "scanIntervalInBackgroundLowForBTInSec": {
                    scanIntervalInBackgroundLowForBTInSec = jr.getDoubleValue();
                    succeeded = true;
                } break;
                case "repetitionsInBackgroundLowForBT": {
                    repetitionsInBackgroundLowForBT = jr.getIntValue();
                    succeeded = true;
                } break;
                case "scanIntervalInBackgroundSleepForWifiInSec": {
                    scanIntervalInBackgroundSleepForWifiInSec = jr.getDoubleValue();
                    succeeded = true;
                } break;
                case "repetitionsInBackgroundSleepForWifi": {
                    repetitionsInBackgroundSleepForWifi = jr.getIntValue();
                    succeeded = true;
                } break;
                case "scanIntervalInBackgroundSleepForBTInSec": {
                    scanIntervalInBackgroundSleepForBTInSec = jr.getDoubleValue();
                    succeeded = true;
                } break;
                case "repetitionsInBackgroundSleepForBT": {
                    repetitionsInBackgroundSleepForBT = jr.getIntValue();
                    succeeded = true;
                } break;
                // Unknown key: succeeded stays false, so the check after the switch skips its
                // value.
                default: {
                    break;
                }
            }
            // skipChildren passes over an object or array value and its whole subtree. On a scalar
            // value it does nothing, and the next nextToken reaches the following field name. A
            // new case whose value is an object must read through its END_OBJECT before setting
            // succeeded, or its nested members would be read as top-level keys.
            if (!succeeded)
                jr.skipChildren();
        }
    }
}
