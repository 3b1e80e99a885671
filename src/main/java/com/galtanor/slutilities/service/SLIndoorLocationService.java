/*
 * Hosts a LocationManager inside an Android service and republishes its location, heading, motion,
 * loading, error and zone callbacks as broadcasts limited to the app's own package. onStartCommand
 * builds the manager from intent extras and starts either mock locations or real navigation, while
 * the geofencing dispatcher made in onCreate is shared by every manager. Bind and unbind calls
 * keep a client count, and syncNavigation uses it to switch the manager between periodic updates
 * with no bound client and foreground mode otherwise. syncNavigation does nothing while no manager
 * exists, which is why didFinishLoadingManager calls it again.
 */
package com.galtanor.slutilities.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.dorvofen.location.HeadingStatus;
import com.dorvofen.location.HeadingUpdate;
import com.dorvofen.location.LocationEventDispatcher;
import com.dorvofen.location.LocationException;
import com.dorvofen.location.LocationManager;
import com.dorvofen.location.LocationState;
import com.dorvofen.location.LocationStatus;
import com.dorvofen.location.MotionType;
import com.dorvofen.location.MotionTypeUpdate;
import com.dorvofen.location.ParcelableToken;
import com.dorvofen.location.SLCoordinate3D;
import com.dorvofen.location.TokenProvider;
import com.dorvofen.location.ZoneListener;

import java.util.ArrayList;

import unnamed.IndoorLocationListener;
import unnamed.ServiceBinder;

/**
 * Runs positioning in a service and rebroadcasts every callback as an intent to the app's own
 * package; receivers extend SLBroadcastReceiver to get them.
 */
public class SLIndoorLocationService  extends Service implements ZoneListener, IndoorLocationListener {

    /**
     * Replaced on every start command and null until the first one, which syncNavigation checks
     * before using it.
     */
    private LocationManager positioningManager;
    /**
     * Created once in onCreate and handed to each new manager, so the service's single listener
     * registration outlives manager replacement.
     */
    private LocationEventDispatcher geofencingManager;

    private final IBinder binder = new ServiceBinder(this);
    /**
     * Number of currently bound clients, raised by onBind and onRebind and lowered by onUnbind.
     */
    private int bindCount = 0;

    @Override
    public void onCreate() {
        this.geofencingManager = new LocationEventDispatcher();
        this.geofencingManager.addListener(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start command builds a new manager from the map and customer IDs in the intent
        // extras; the previous one, if any, is stopped and unregistered first.
        if(positioningManager != null){
            this.positioningManager.stopNavigation();
            this.positioningManager.unregisterListener(this);
        }
        // getStringExtra returns null for a missing map or customer ID extra, and that null is
        // passed on to the constructor.
        this.positioningManager = new LocationManager(this, intent.getStringExtra("com.galtanor.service.mapId"),  intent.getStringExtra("com.galtanor.service.customerId"));
        this.positioningManager.setGeofencingManager(this.geofencingManager);
        this.positioningManager.registerListener(this);

        LocationState locationState = (LocationState)intent.getSerializableExtra("com.galtanor.service.mockupLocation");
        ArrayList<?> serializedStates = (ArrayList<?>) intent.getSerializableExtra("com.galtanor.service.mockupLocationlist");
        // Copies the list, checking that every element is a LocationState
        ArrayList<LocationState> locationStates;
        if (serializedStates == null) {
            locationStates = null;
        } else {
            locationStates = new ArrayList<>(serializedStates.size());
            for (Object serializedState : serializedStates) {
                // Class.cast throws ClassCastException for an element of another type, so a wrong
                // list fails here instead of inside the manager.
                locationStates.add(LocationState.class.cast(serializedState));
            }
        }

        // autoStart defaults to true; with false the manager is only created and registered, and
        // nothing is started by this command.
        boolean autoStart = intent.getBooleanExtra("com.galtanor.service.autoStart",true);

        // A single mock state takes priority over a mock list, and real navigation runs only when
        // neither extra is present; mock starts are skipped if the manager already reports
        // navigating.
        if(autoStart){
            if(locationState != null){
                if(!positioningManager.isNavigating()){
                    try {
                        this.positioningManager.startMockupLocation(locationState);
                    } catch (LocationException e) {
                        e.printStackTrace();
                        // A failed mock start reaches receivers through the same error broadcast
                        // as a loading failure.
                        this.errorWhileLoadingManager(e.getMessage());
                    }
                }
            }else if(locationStates != null){
                if(!positioningManager.isNavigating()){
                    try {
                        this.positioningManager.startMockupLocation(locationStates);
                    } catch (LocationException e) {
                        e.printStackTrace();
                        this.errorWhileLoadingManager(e.getMessage());
                    }
                }
            }else{
                this.positioningManager.startNavigation();
            }

        }

        // With START_NOT_STICKY, Android does not recreate the service after its process is killed
        // until another start command arrives.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if(positioningManager != null){
            this.positioningManager.stopNavigation();
            this.positioningManager.unregisterListener(this);
        }
        // Removes the listener added in onCreate; the dispatcher exists whether or not any start
        // command ran.
        this.geofencingManager.removeListener(this);
    }

    public IBinder onBind(Intent intent) {
        this.addClient();
        return binder;
    }

    @Override
    public void onRebind(Intent intent) {
        this.addClient();
    }

    private void addClient() {
        bindCount++;
        syncNavigation();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        bindCount--;
        syncNavigation();
        // Returning true makes Android call onRebind when a client binds again, so addClient also
        // runs for those later bindings.
        return true;
    }

    private void syncNavigation() {

        if(this.positioningManager == null) {
            return;
        }

        // Example: with two bound clients unbinding one after the other the count goes 1 then 0,
        // so the first unbind keeps foreground mode and the second switches to periodic updates.
        if(this.bindCount == 0) {
            this.positioningManager.startPeriodicUpdates();
        } else if(this.bindCount > 0) {
            this.positioningManager.onAppForeground();
        }
    }

    public void didUpdateLocation(SLCoordinate3D location3D, double uncertaintyRadius, LocationStatus locationStatus) {
        Intent i = new Intent("com.galtanor.service.location");
        LocationState state = new LocationState(location3D,uncertaintyRadius,locationStatus);
        Bundle b = new Bundle();
        // The state is serialized under the key SLBroadcastReceiver reads back with
        // getSerializableExtra.
        b.putSerializable("com.galtanor.service.objectPass.location", state);
        i.putExtras(b);
        i.setPackage(this.getPackageName());
        this.sendBroadcast(i);
    }

    public void didUpdateHeading(double heading, HeadingStatus headingStatus) {
        Intent i = new Intent("com.galtanor.service.heading");
        HeadingUpdate headingUpdate = new HeadingUpdate(heading, headingStatus);
        Bundle b = new Bundle();
        b.putParcelable("com.galtanor.service.objectPass.heading", headingUpdate);
        i.putExtras(b);
        i.setPackage(this.getPackageName());
        this.sendBroadcast(i);
    }

    public void didUpdateMotionType(MotionType motionType) {
        Intent i = new Intent("com.galtanor.service.motiontype");
        MotionTypeUpdate motionTypeUpdate = new MotionTypeUpdate(motionType);
        Bundle b = new Bundle();
        b.putParcelable("com.galtanor.service.objectPass.motiontype", motionTypeUpdate);
        i.putExtras(b);
        i.setPackage(this.getPackageName());
        this.sendBroadcast(i);
    }

    public void didFinishLoadingManager() {
        // Applies the mode for the current client count once loading is done, covering binds that
        // came while positioningManager was still null.
        syncNavigation();
        this.sendBroadcast(new Intent("com.galtanor.service.finishedloading").setPackage(this.getPackageName()));
    }

    public void errorWhileLoadingManager(String errorMessage) {
        Intent i = new Intent("com.galtanor.service.error");
        i.putExtra("com.galtanor.service.errorMessage", errorMessage);
        i.setPackage(this.getPackageName());
        this.sendBroadcast(i);
    }

    public void errorWifiNotEnabled() {
        this.sendBroadcast(new Intent("com.galtanor.service.wifinotenabled").setPackage(this.getPackageName()));
    }

    public void errorBleNotEnabled() {
        this.sendBroadcast(new Intent("com.galtanor.service.bluetoothnotenabled").setPackage(this.getPackageName()));
    }

    public final void onZoneEntered(TokenProvider provider){
        Intent i = new Intent("com.galtanor.service.didentergeometry");
        // The token provider is wrapped in a ParcelableToken so it can travel in the bundle;
        // receivers unwrap it with getSource.
        ParcelableToken parcelableToken = new ParcelableToken(provider);
        Bundle b = new Bundle();
        b.putParcelable("com.galtanor.service.objectPass.geometry", parcelableToken);
        i.putExtras(b);
        i.setPackage(this.getPackageName());
        this.sendBroadcast(i);

    }

    public final void onZoneExited(TokenProvider provider){
        Intent i = new Intent("com.galtanor.service.didleavegeometry");
        ParcelableToken parcelableToken = new ParcelableToken(provider);
        Bundle b = new Bundle();
        b.putParcelable("com.galtanor.service.objectPass.geometry", parcelableToken);
        i.putExtras(b);
        i.setPackage(this.getPackageName());
        this.sendBroadcast(i);
    }

    public final void outlineReady(){
        this.sendBroadcast(new Intent("com.galtanor.service.outlineready").setPackage(this.getPackageName()));
    }
}
