/*
 * Unpacks the intents sent by SLIndoorLocationService and turns each one into a call on the
 * location and zone listener methods, which a subclass must implement. The action string picks the
 * callback, and the extra keys read here have to match the keys the service writes when it builds
 * each broadcast.
 */
package com.galtanor.slutilities.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorvofen.location.HeadingUpdate;
import com.dorvofen.location.LocationListener2;
import com.dorvofen.location.LocationState;
import com.dorvofen.location.MotionTypeUpdate;
import com.dorvofen.location.ParcelableToken;
import com.dorvofen.location.ZoneListener;

/**
 * Broadcast receiver to subscribe to the broadcasts sent by the {@link SLIndoorLocationService}.
 * This class must be derived to receive the indoor location callbacks.
 */
public abstract class SLBroadcastReceiver extends BroadcastReceiver implements LocationListener2,ZoneListener{

    /**
     * Turns each broadcast of the service into the matching callback; the app registers the
     * receiver for the actions it wants. "outlineready" has no callback here.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Each branch compares a constant to the action, so a null action falls through every
        // branch and nothing is called; unknown actions are ignored the same way.
        String action = intent.getAction();
        if ("com.galtanor.service.location".equals(action)) {
            // The location arrives as one Serializable LocationState and is split back into
            // coordinate, uncertainty radius and status, undoing what the service packed.
            LocationState state = (LocationState) intent.getSerializableExtra("com.galtanor.service.objectPass.location");
            didUpdateLocation(state.getLocation(), state.getUncertaintyRadius(), state.getStatus());
        } else if ("com.galtanor.service.heading".equals(action)) {
            HeadingUpdate headingUpdate = intent.getParcelableExtra("com.galtanor.service.objectPass.heading");
            didUpdateHeading(headingUpdate.getHeading(), headingUpdate.getStatus());
        } else if ("com.galtanor.service.motiontype".equals(action)) {
            MotionTypeUpdate motionTypeUpdate = intent.getParcelableExtra("com.galtanor.service.objectPass.motiontype");
            didUpdateMotionType(motionTypeUpdate.getMotionType());
        } else if ("com.galtanor.service.finishedloading".equals(action)) {
            didFinishLoadingManager();
        } else if ("com.galtanor.service.error".equals(action)) {
            errorWhileLoadingManager(intent.getStringExtra("com.galtanor.service.errorMessage"));
        } else if ("com.galtanor.service.wifinotenabled".equals(action)) {
            errorWifiNotEnabled();
        } else if ("com.galtanor.service.bluetoothnotenabled".equals(action)) {
            errorBleNotEnabled();
        } else if ("com.galtanor.service.didentergeometry".equals(action)) {
            // Zone entry and exit use the same extra key; only the action tells them apart, and
            // the callback gets the token's source rather than the parcelable wrapper.
            ParcelableToken token = intent.getParcelableExtra("com.galtanor.service.objectPass.geometry");
            onZoneEntered(token.getSource());
        } else if ("com.galtanor.service.didleavegeometry".equals(action)) {
            ParcelableToken token = intent.getParcelableExtra("com.galtanor.service.objectPass.geometry");
            onZoneExited(token.getSource());
        }
    }
}
