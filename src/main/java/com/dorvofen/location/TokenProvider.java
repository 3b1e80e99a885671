/*
 * Supplies the LocationKey that ParcelableToken writes to a Parcel.
 */
package com.dorvofen.location;

public interface TokenProvider {

    LocationKey getId();
}
