/*
 * Turns zone state changes into ZoneEnteredEvent and ZoneExitedEvent runnables for registered
 * listeners. Callers fill the public zones and listeners lists and then call dispatchZoneChanges.
 * The events are posted to a Handler rather than run inline.
 */
package com.dorvofen.location;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseSensor;
import unnamed.ZoneEnteredEvent;
import unnamed.ZoneExitedEvent;

public class LocationEventDispatcher {
    public List<ZoneListener> listeners;
    public List<BaseSensor> zones;
    public Handler handler;

    public LocationEventDispatcher() {
        this.listeners = new ArrayList<ZoneListener>();
        this.zones = new ArrayList<BaseSensor>();
        // new Handler() binds to the constructing thread's Looper, so posted events run on that
        // thread after dispatchZoneChanges returns.
        this.handler = new Handler();
    }

    public void addListener(ZoneListener zoneListener) {
        this.listeners.add(zoneListener);
    }

    public void removeListener(ZoneListener zoneListener) {
        this.listeners.remove(zoneListener);
    }

    // Posts an enter or exit event to every listener when a zone changes state
    public void dispatchZoneChanges(SLCoordinate3D slCoordinate3D) {
        for (final BaseSensor zone : this.zones) {
            if (zone.isReady() && !zone.running) {

                for (ZoneListener listener : this.listeners) {
                    this.handler.post(new ZoneEnteredEvent(listener, zone));
                }

                // Setting running to true and enabled to false marks the zone as entered, and it
                // cannot fire another enter until an exit resets both flags.
                zone.running = true;
                zone.enabled = false;
            } else if (zone.hasData() && !zone.enabled) {
                for (ZoneListener listener : this.listeners) {
                    this.handler.post(new ZoneExitedEvent(listener, zone));
                }

                zone.running = false;
                zone.enabled = true;
            }
        }
    }
}
