package com.galtanor.slutilities.service;

import android.content.BroadcastReceiver;

import com.dorvofen.location.LocationListener2;
import com.dorvofen.location.ZoneListener;

/**
 * Broadcast receiver to subscribe to the broadcasts sent by the {@link SLIndoorLocationService}.
 * This class must be derived to receive the indoor location callbacks.
 */
public abstract class SLBroadcastReceiver extends BroadcastReceiver implements LocationListener2,ZoneListener{

}
