/*
 * Coordinates indoor positioning on top of NavigationController, moving through NavigationState
 * values as map loading, navigation and mockup playback start and stop. The constructor applies
 * default settings and starts a MapFetcher thread. selectFloor settles any start request that was
 * queued during loading. startNavigation switches on BLE scanning, motion sensors and Wi-Fi
 * scanning through the SensorPowerManager, and stopNavigation switches them off. Location, heading
 * and motion callbacks are logged while the BeaconLogger runs and buffered for upload while an
 * uploader exists. They reach every LocationListener2 through runnables posted on mainHandler,
 * with location and heading held back until the first CONFIRMED fix.
 */
package com.dorvofen.location;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

import unnamed.BeaconLogger;
import unnamed.BleDisabledNotifier;
import unnamed.BleScanner;
import unnamed.BleState;
import unnamed.DeviceIdentity;
import unnamed.DeviceInfoThread;
import unnamed.DeviceInfoUploader;
import unnamed.HeadingUpdateNotifier;
import unnamed.ItemsHub;
import unnamed.ItemsListener;
import unnamed.ListenerRegistry;
import unnamed.LoadingErrorNotifier;
import unnamed.LoadingFinishedNotifier;
import unnamed.LocalizationMode;
import unnamed.LocationUpdateNotifier;
import unnamed.LocationUpdater;
import unnamed.ManagerCleanupNotifier;
import unnamed.MapFetcher;
import unnamed.MathUtil;
import unnamed.Measurement;
import unnamed.MockupPlayer;
import unnamed.MotionTypeUpdateNotifier;
import unnamed.NavigationController;
import unnamed.NavigationState;
import unnamed.NetworkMap;
import unnamed.PositionConfig;
import unnamed.PositionSource;
import unnamed.PowerMode;
import unnamed.RadioMap;
import unnamed.ResultListener;
import unnamed.SensorPowerManager;
import unnamed.ServiceState;
import unnamed.StateTimerTask;
import unnamed.StringId;
import unnamed.Tracker;
import unnamed.WebUploader;
import unnamed.WifiDisabledNotifier;
import unnamed.WifiMeasurement;
import unnamed.WifiReport;
import unnamed.WifiScanGate;
import unnamed.WifiScanner;
import unnamed.WifiWatchdogTask;

/**
 * Entry point for indoor positioning.
 *
 * <p>Creating an instance starts loading the needed map data on a
 * background thread. Location, heading and motion updates are
 * delivered to the registered listeners on the main thread.
 */
public class LocationManager extends NavigationController
implements ResultListener, ItemsListener
{
	 /**
	  * Passed to the DeviceInfoUploader that selectFloor builds.
	  */
	 public String apiKey = null;
	 /**
	  * Passed as the floor level to the DeviceInfoUploader built in selectFloor.
	  */
	 public Integer floorLevel = null;
	 /**
	  * Receives dispatchZoneChanges for every location update once a confirmed fix has been seen;
	  * setGeofencingManager can replace it.
	  */
	 private LocationEventDispatcher geofencingManager;
    /**
     * Owns the scanners, motion sensor and timers; its tracking flag makes start and stop run
     * their setup or teardown only once.
     */
    private SensorPowerManager navigationTracker;
    private Context context;
    /**
     * Stays null unless settings.logToDB is set when selectFloor runs; while set, it receives
     * location samples and Wi-Fi reports.
     */
    private WebUploader uploader = null;
    /**
     * Makes sure the DeviceInfoThread is created on the first qualifying location update only.
     */
    private boolean analyticsStarted = false;
    /**
     * Null only until the constructor sets LOADING; most public methods read it without a null
     * check.
     */
    private NavigationState state = null;
    /**
     * Kept so that listeners registered after a loading failure are still told about it.
     */
    private String lastError = null;
    /**
     * Iterated on the calling thread while runnables are posted, and ArrayList allows duplicates,
     * so a listener added twice gets every update twice.
     */
    private List<LocationListener2> listeners = new ArrayList<LocationListener2>();
    /**
     * Latches to true on the first CONFIRMED status and is never set back to false afterwards.
     */
    private boolean hasConfirmedLocation = false;
    /**
     * Null until selectFloor fetches the singleton, and each logging path checks for null first.
     */
    private BeaconLogger logger;
    /**
     * Null until a mockup is started, which is why stopMockupLocation checks it.
     */
    private MockupPlayer mockupSession;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the manager, so
     * listener callbacks run on that thread.
     */
    public final Handler mainHandler = new Handler();

    /**
     * Starts without a start position.
     */
    public LocationManager(Context ctx, String mapId, String apiKey) {
        this(ctx, mapId, apiKey, null);
    }

    private LocationManager(Context ctx, String mapId, String apiKey, SLCoordinate2D startPosition) {
        // Settings defaults are applied before any other step, so later code reads initialised
        // settings.
        settings.setDefaults();
        this.context = ctx;
        this.apiKey = apiKey;

        geofencingManager = new LocationEventDispatcher();
        
        navigationTracker = new SensorPowerManager(ctx);
        // State is set to LOADING before the fetcher thread starts, because the fetcher is given
        // this manager and may act on it right away.
        state = NavigationState.LOADING;
        Thread fetcher = new Thread(
            new MapFetcher(this, mapId, null)
        );
        fetcher.setPriority(Thread.MAX_PRIORITY);
        fetcher.start();
    }
    
	 @Override
	 public final void autoSelectFloor()
	 {
        // A floor is chosen only when the map has exactly one sub-map; with zero or several, no
        // floor is selected and the caller must pick one.
        List<StringId> keyList = new ArrayList<StringId>(mapIndex.getSubMapStates().keySet());

        if (keyList.size() == 1) {
            selectFloor(keyList.get(0));
        }
    }

    @Override
    public final void selectFloor(StringId floorNr) {
        super.selectFloor(floorNr);

        // The logger is fetched here, so logging begins only after a floor is selected.
        logger = BeaconLogger.getInstance();
        if (settings.logToDB) {
            uploader = new DeviceInfoUploader(
                this.context,
                DeviceIdentity.getInstance(this.context).getId(),
                getMapId(),
                this.floorLevel,
                getMapVersionId(),
                this.apiKey);
        }

        // State is set to IDLE before startNavigation runs, because startNavigation decides
        // between starting and queuing from state.isLoaded().
        if (state.equals(NavigationState.LOADING_NAVIGATION_TO_BE_STARTED)) {
            state = NavigationState.IDLE;

            startNavigation();
        } else if (state.equals(NavigationState.LOADING_MOCKUP_TO_BE_STARTED)) {
            // A mockup requested during loading starts now, with IDLE as the prior state, and the
            // state it returns is kept.
            state = mockupSession.start(NavigationState.IDLE);
        } else {
            state = NavigationState.IDLE;
        }

        PositionConfig cfg = PositionConfig.getInstance();

        // The Wi-Fi notice is sent only when the configuration uses Wi-Fi and the radio is off, as
        // one posted notifier per listener.
        if (cfg.radioEnableState.isWifiEnabled()) {
            if (!isWifiEnabled(this.context)) {
                for (LocationListener2 listener : this.listeners) {
                    this.mainHandler.post(new WifiDisabledNotifier(listener));
                }
            }
        }

        // The BLE notice also requires isBleAvailable, so devices without Bluetooth LE are never
        // asked to turn it on.
        if ((cfg.radioEnableState.isBluetoothEnabled())
                && (!isBleEnabled(this.context)) && (isBleAvailable(this.context))) {
            for (LocationListener2 listener : this.listeners)
                this.mainHandler.post(new BleDisabledNotifier(listener));
        }
    }

    /**
     * A listener registered late is told at once that loading finished and about the last error.
     * These calls run directly on the caller's thread, not through mainHandler.
     */
    public void registerListener(LocationListener2 listener) {
        listeners.add(listener);

        if (state.isLoaded()) {
            listener.didFinishLoadingManager();
        }

        if (lastError != null) {
            listener.errorWhileLoadingManager(lastError);
        }
    }

    /**
     * Removes only the first occurrence of a listener that was added more than once.
     */
    public void unregisterListener(LocationListener2 listener) {
        listeners.remove(listener);
    }

    /**
     * A speed of 1.0 is the default.
     */
    public void startMockupLocation(LocationState initialLocation) throws LocationException {
        startMockupLocation(initialLocation, 1.0D);
    }

    public void startMockupLocation(List<? extends LocationState> locationStates) throws LocationException {
        startMockupLocation(locationStates, 1.0D);
    }

    /**
     * Wraps a single state in a one-element list.
     */
    public void startMockupLocation(LocationState initialLocation, double speed) throws LocationException {
        List<LocationState> locationStates = new ArrayList<LocationState>();
        locationStates.add(initialLocation);

        startMockupLocation(locationStates, speed);
    }

    /**
     * Refused while navigating. MockupPlayer.start receives the current state and returns the next
     * one, which becomes the manager's state.
     */
    public void startMockupLocation(List<? extends LocationState> locationStates, double speed) throws LocationException {
        if (state.isNavigating()) {
            throw new LocationException("Mockup location cannot be used while startNavigation has been called!");
        }

        mockupSession = new MockupPlayer(this, locationStates, speed);
        state = mockupSession.start(state);
    }

    /**
     * Does nothing if no mockup was ever started.
     */
    public void stopMockupLocation() {
        if (mockupSession != null)
            state = mockupSession.stop(state);
    }

    /**
     * Synchronized with stopNavigation so that start and stop do not interleave. Any running
     * mockup is stopped first, and a call made while already navigating returns at once.
     */
    @Override
    public synchronized void startNavigation() {
    	  stopMockupLocation(); // no mockups in navigation...
        
        if (state.isNavigating())
        {
            return;
        }

        if (state.isLoaded())
        {
            super.startNavigation();
            
            SensorPowerManager tracker = navigationTracker;
            // isSubpath decides whether saved Wi-Fi networks are disabled during scanning.
            boolean disableNetworks = isSubpath();
            if (!tracker.tracking) {
                // The config flags are copied into the tracker, so stopNavigation tears down
                // exactly what was started.
                tracker.wifiEnabled = tracker.config.enableWifi;
                tracker.bleEnabled = tracker.config.enableBluetooth;

                WifiScanGate bleScanner = tracker.bleScanner;
                // BLE starts only when it is enabled, a scanner exists and that scanner is not
                // already scanning.
                if (tracker.bleEnabled && bleScanner.scanner != null && !bleScanner.scanner.scanning) {
                    BleScanner beaconScanner = bleScanner.scanner;
                    // The entry maps are replaced under the scanner's lock, which stopNavigation
                    // also holds while stopping.
                    synchronized (beaconScanner) {
                        beaconScanner.deviceEntries = new HashMap<>();
                        beaconScanner.recordEntries = new HashMap<>();
                    }
                    beaconScanner.scanning = true;

                    // The receiver for adapter state and discovery broadcasts is registered before
                    // scanning, and stopNavigation unregisters it.
                    BleState monitor = beaconScanner.scanLimiter;
                    IntentFilter filter = new IntentFilter();
                    filter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
                    filter.addAction("android.bluetooth.adapter.action.DISCOVERY_STARTED");
                    filter.addAction("android.bluetooth.adapter.action.DISCOVERY_FINISHED");
                    monitor.context.registerReceiver(monitor.stateReceiver, filter);
                    beaconScanner.startScan();
                }

                if (tracker.useMotionSensor) {
                    tracker.motionSensor.registerSensors();
                }

                if (tracker.wifiEnabled) {
                    WifiScanner scanner = tracker.wifiScanner;
                    scanner.notifyEnabled = true;
                    scanner.reconnectAfterScan = disableNetworks;
                    if (!scanner.scanning) {
                        scanner.scanning = true;
                        scanner.hasScanned = false;
                        if (scanner.reconnectAfterScan) {
                            // disable every configured network while scanning
                            scanner.savedNetworks = scanner.wifiManager.getConfiguredNetworks();
                            // A null list of saved networks is skipped, so nothing is disabled.
                            if (scanner.savedNetworks != null) {
                                for (int i = 0; i < scanner.savedNetworks.size(); i++) {
                                    scanner.wifiManager.disableNetwork(scanner.savedNetworks.get(i).networkId);
                                }
                            }
                        }
                        // The lock is taken only when WAKE_LOCK is granted.
                        if (scanner.context.getPackageManager()
                                .checkPermission("android.permission.WAKE_LOCK", scanner.context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                            // A scan-only lock keeps Wi-Fi scanning possible without holding a
                            // connection.
                            scanner.wifiLock = scanner.wifiManager.createWifiLock(WifiManager.WIFI_MODE_SCAN_ONLY, "WIFI_MODE_SCAN_ONLY_tag");
                            scanner.wifiLock.acquire();
                        }
                        scanner.context.registerReceiver(scanner.scanReceiver, new IntentFilter("android.net.wifi.SCAN_RESULTS"));
                        scanner.startScan();
                        // The watchdog runs at once and then every 5000 ms until the scanner
                        // stops.
                        WifiWatchdogTask watchdog = new WifiWatchdogTask(scanner);
                        scanner.scanTimer = new Timer();
                        scanner.scanTimer.scheduleAtFixedRate(watchdog, 0L, 5000L);
                    }
                }
                tracker.tracking = true;
            }
                
            // Registers with both hubs, so the scan callbacks onItems and onResults reach this
            // manager.
            ItemsHub.addListener(this);
            ListenerRegistry.addListener(this);

            state = NavigationState.NAVIGATION_STARTED;
           
        } else {
            // A start requested before loading finishes is queued, and selectFloor performs it
            // later.
            state = NavigationState.LOADING_NAVIGATION_TO_BE_STARTED;
        }
    }

    /**
     * Acts only from NAVIGATION_STARTED. A start that is still queued is cancelled by going back
     * to LOADING, and any other state is left as it is.
     */
    @Override
    public synchronized void stopNavigation() {
        stopMockupLocation();

        if (state.equals(NavigationState.NAVIGATION_STARTED)) {
            SensorPowerManager tracker = this.navigationTracker;
            if (tracker.tracking) {
                // The periodic background timer is cancelled before the scanners, so it cannot
                // fire during teardown.
                tracker.stopPeriodicTimer();

                WifiScanGate bleScanner = tracker.bleScanner;
                // Mirrors the start condition, but requires the scanner to be scanning.
                if (tracker.bleEnabled && bleScanner.scanner != null && bleScanner.scanner.scanning) {
                    BleScanner beaconScanner = bleScanner.scanner;
                    // Holds the same lock startNavigation uses, while it unregisters the receiver,
                    // saves the state and clears the scanning flag.
                    synchronized (beaconScanner) {
                        BleState monitor = beaconScanner.scanLimiter;
                        monitor.context.unregisterReceiver(monitor.stateReceiver);
                        monitor.save();
                        beaconScanner.scanning = false;
                    }
                }

                if (tracker.useMotionSensor) {
                    tracker.motionSensor.unregisterSensors();
                }

                if (tracker.wifiEnabled) {
                    tracker.wifiScanner.stop();
                }
                tracker.tracking = false;
            }
            // Wi-Fi is stopped here even when the tracker was not tracking.
            this.navigationTracker.wifiScanner.stop();
            
            // The hub listeners are removed before super.stopNavigation, so no further scan
            // callbacks arrive during shutdown.
            ItemsHub.removeListener(this);
            ListenerRegistry.removeListener(this);
            super.stopNavigation();
            if (uploader != null) {
                uploader.stopUploads();
            }
            state = NavigationState.IDLE;
        } else if (state.equals(NavigationState.LOADING_NAVIGATION_TO_BE_STARTED)) {
            state = NavigationState.LOADING;
        }
    }

    /**
     * Returning to the foreground cancels the background timer and raises the power mode, but only
     * while tracking.
     */
    public final void onAppForeground()
    {
        SensorPowerManager tracker = navigationTracker;
        if (tracker.tracking) {
            tracker.stopPeriodicTimer();
            tracker.setPowerMode(PowerMode.FOREGROUND);
        }
    }

    /**
     * Does nothing unless tracking. The task runs at once and then every configured interval; for
     * example, 30 seconds gives a period of 30000 ms. A setting of 0 gives a period of 0, which
     * Timer.scheduleAtFixedRate rejects with IllegalArgumentException.
     */
    public final void startPeriodicUpdates()
    {
        SensorPowerManager tracker = navigationTracker;
        if (tracker.tracking) {
            tracker.periodicStartTime = System.currentTimeMillis();
            StateTimerTask task = new StateTimerTask(tracker);
            // A timer left from an earlier call is cancelled, so only one runs.
            tracker.stopPeriodicTimer();
            tracker.periodicTimer = new Timer();
            long period = 1000L * (long) PositionConfig.getInstance().timeBetweenBackgroundChecksInSec;
            tracker.periodicTimer.scheduleAtFixedRate(task, 0L, period);
        }
    }

    /**
     * The superclass update runs first, so inherited fields such as heading are current before
     * they are forwarded and uploaded.
     */
    @Override
    public final void onLocationUpdate(SLCoordinate3D location, double accuracy, LocationStatus status, PositionSource source)
    {
        super.onLocationUpdate(location, accuracy, status, source);

        if (!hasConfirmedLocation) {
            hasConfirmedLocation = (status == LocationStatus.CONFIRMED);
        }

        if (hasConfirmedLocation) {
            geofencingManager.dispatchZoneChanges(location);
            // The accuracy is clamped to stdDevMin..stdDevMax and then scaled. For example, with
            // min 1, max 10 and factor 2, an accuracy of 15 becomes 20 and 0.5 becomes 2. After
            // the latch, UNCONFIRMED fixes are also delivered.
            notifyLocation(location, Math.min(Math.max(accuracy, this.settings.stdDevMin), this.settings.stdDevMax) * this.settings.stdToUncertaintyRadiusFactor, status);
        }

        // Logging needs both a logger and a non-null location, and RUNNING is checked again for
        // each line.
        if ((this.logger != null) && (location != null)) {
            long timestamp = System.currentTimeMillis();
            if (logger.state.equals(ServiceState.RUNNING)) {
                logger.writer.println(String.format("$ANAV %d %s %s %d %s",
                        timestamp,
                        MathUtil.formatLong(location.getLatitude()),
                        MathUtil.formatLong(location.getLongitude()),
                        location.floorNr.floorNumber,
                        MathUtil.formatShort(accuracy)));
            }

            if (logger.state.equals(ServiceState.RUNNING)) {
                logger.writer.println(String.format("$ALST %d %s %s",
                        Long.valueOf(timestamp), status.toString(), source.toString()));
            }
        }

        // Only WIFI-sourced fixes are uploaded, and only after a confirmed fix has been seen.
        if ((this.uploader != null) && (this.hasConfirmedLocation) && (source == PositionSource.WIFI)) {
            if (!this.analyticsStarted) {
                new DeviceInfoThread(this.uploader, this.uploader.info);

                this.analyticsStarted = true;
            }

            // Upload timestamps come from MathUtil.currentTimeMillisGmt, while log lines use
            // System.currentTimeMillis.
            long timestamp = MathUtil.currentTimeMillisGmt();
            if (this.uploader.locationUploadEnabled) {
                this.uploader.locationBuffer.addSample(timestamp, location, accuracy, this.heading, status, source);
            }
        }
    }

    @Override
    public final void onHeadingUpdate(double heading, HeadingStatus status)
    {
        // Headings are logged before the confirmation gate, so the log holds headings that
        // listeners never receive.
        super.onHeadingUpdate(heading, status);

        if (logger != null) {
            if (logger.state.equals(ServiceState.RUNNING)) {
                logger.writer.println(String.format("$AHEA %d %s %s",
                        Long.valueOf(System.currentTimeMillis()), MathUtil.formatShort(heading), status.toString()));
            }
        }

        // A heading of Math.PI / 2 is posted to listeners as 90.0 degrees.
        if (hasConfirmedLocation) {
            // radians to degrees
            double deg = heading * 180.0D / Math.PI;

            for (LocationListener2 listener : listeners)
                mainHandler.post(new HeadingUpdateNotifier(listener, deg, status));
        }
    }

    /**
     * A Wi-Fi report needs an uploader, a confirmed fix and WIFI as the current source, and it
     * pairs the scan with the inherited location and locationStatus.
     */
    public final void onItems(ArrayList<WifiMeasurement> results)
    {
        if ((this.uploader != null) && (this.hasConfirmedLocation) && (this.positionSource == PositionSource.WIFI)) {
            if (this.uploader.scanUploadEnabled) {
                WifiReport report = new WifiReport(results, this.location, this.uploader.info);
                this.uploader.wifiBuffer.add(report, this.locationStatus);
            }
        }

        // The last scan time is updated only while isActive() holds.
        if (isActive())
            this.navigationTracker.lastScanTime = System.currentTimeMillis();
    }

    /**
     * Only updates the scan time; the measurements themselves are not used here.
     */
    public final void onResults(List<Measurement> results)
    {
        if (isActive())
            this.navigationTracker.lastScanTime = System.currentTimeMillis();
    }

    /**
     * Motion types are forwarded without waiting for a confirmed location, unlike location and
     * heading.
     */
    @Override
    public final void onActivityUpdate(MotionType motionType)
    {
        super.onActivityUpdate(motionType);

        for (LocationListener2 listener : listeners) {
            mainHandler.post(new MotionTypeUpdateNotifier(listener, motionType));
        }

        if (logger != null) {
            if (logger.state.equals(ServiceState.RUNNING)) {
                logger.writer.println(String.format("$AMOT %d %s",
                        Long.valueOf(System.currentTimeMillis()), motionType.toString()));
            }
        }
    }

    /**
     * Posts one runnable per listener, so each callback runs later on the handler's thread.
     */
    private void notifyLocation(SLCoordinate3D location, double uncertaintyRadius, LocationStatus status)
    {
        for (LocationListener2 listener : listeners)
            mainHandler.post(new LocationUpdateNotifier(listener, location, uncertaintyRadius, status));
    }

    /**
     * Gives the same result as isWifiEnabled.
     */
    public static boolean isWifiTurnedOn(Context ctx) {
        return WifiScanner.isWifiEnabled(ctx);
    }

    public static boolean isWifiEnabled(Context ctx) {
        return WifiScanner.isWifiEnabled(ctx);
    }

    /**
     * Returns false below API 18 or when the device has no Bluetooth adapter.
     */
    public static boolean isBleEnabled(Context ctx) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            BluetoothManager bluetoothManager = (BluetoothManager)ctx.getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();

            return (bluetoothAdapter != null) && (bluetoothAdapter.isEnabled());
        }

        return false;
    }

    /**
     * Returns false below API 18, even when the hardware has Bluetooth LE.
     */
    public static boolean isBleAvailable(Context ctx) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return ctx.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
        }
        return false;
    }

    @Override
    public FloorMapInfo getFloorNr() {
        return super.getFloorNr();
    }

    @Override
    public String getMapVersionId() {
        return super.getMapVersionId();
    }

    public static String getSdkVersion() {
        return NavigationController.getSdkVersion();
    }

    @Override
    public MicelloCoordinate3D convertToMicelloCoordinate(SLCoordinate3D coord)
    {
        return super.convertToMicelloCoordinate(coord);
    }

    @Override
    public final void setPositioningMode(LocalizationMode newMode)
    {
        super.setPositioningMode(newMode);
    }

    /**
     * Reports super.isActive(), the same check that gates the scan-time updates.
     */
    public boolean isKnownRadioInRange() {
        return super.isActive();
    }

	/**
	 * Relies on the state set in the constructor.
	 */
	public final boolean isNavigating() {
		return state.isNavigating();
	 }
	 
	 public static String getDeviceId( Context context ) {
		 
		return DeviceIdentity.getInstance(context).getId();
	 }
	 
	 public LocationEventDispatcher getGeofencingManager() {
		 return geofencingManager;
	 }
	 
	 /**
	  * Location updates after this call are dispatched to the new dispatcher.
	  */
	 public final void setGeofencingManager( LocationEventDispatcher geofencingManager){
		 this.geofencingManager = geofencingManager;
	 }
	    
	 @Override
	 public SLPath getShortestPath(SLCoordinate3D start, SLCoordinate3D destination) throws LocationException
	 {
		 return super.getShortestPath(start, destination);
	 }
	 
	 @Override
	public final Tracker createMode(NetworkMap network, RadioMap radio) {
			return new LocationUpdater(network, radio);
    }

	/**
	 * Must name the same type that createMode returns.
	 */
	@Override
	public final Class<? extends Tracker> getModeClass() {
			return LocationUpdater.class;
	}
	    
	/**
	 * Static accessors let the loading code reach private state without widening visibility.
	 */
	public static Context getContext( LocationManager locMan ) {
		return locMan.context;
	}
	    
	/**
	 * Posts a ManagerCleanupNotifier to each listener, unlike notifyLoadingFinished.
	 */
	public static void notifyLoaded( LocationManager locMan ) {
	    for (LocationListener2 listener : locMan.listeners)
	        locMan.mainHandler.post(new ManagerCleanupNotifier(listener));
	}
	    
	public static void notifyLoadingFinished( LocationManager locMan ) {
	    for (LocationListener2 listener : locMan.listeners)
	        locMan.mainHandler.post(new LoadingFinishedNotifier(listener));
	}
	    
	public static void notifyError( LocationManager locMan, String errorMessage ) {
	    // The error is stored before it is posted and is never cleared, so every later
	    // registerListener call replays it.
	    locMan.lastError = errorMessage;

	    for (LocationListener2 listener : locMan.listeners)
	        locMan.mainHandler.post(new LoadingErrorNotifier(listener, errorMessage));
	}
	    
	/**
	 * Passes the values straight to listeners, without the clamping or confirmed-fix gate that
	 * onLocationUpdate applies.
	 */
	public static void notifyLocation( LocationManager locMan, SLCoordinate3D position, double uncertaintyRadius, LocationStatus status) {
		locMan.notifyLocation(position, uncertaintyRadius, status);
	}
}
