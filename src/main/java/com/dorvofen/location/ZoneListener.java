package com.dorvofen.location;

/**
 * Receives zone transitions. The provider argument identifies the zone.
 */
public interface ZoneListener {
    /**
     * On zone entered. Invoked when a zone was entered.
     *
     * @param provider the zone being entered.
     */
    void onZoneEntered(TokenProvider provider);

    /**
     * On zone exited. Invoked when a zone was exited.
     *
     * @param provider the zone being exited.
     */
    void onZoneExited(TokenProvider provider);
}
