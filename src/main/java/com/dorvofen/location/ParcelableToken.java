/*
 * Parcels a TokenProvider by writing only its LocationKey value.
 */
package com.dorvofen.location;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.ParcelableTokenCreator;
import unnamed.TokenSource;

public final class ParcelableToken implements Parcelable {
    public static final Creator<ParcelableToken> CREATOR;
    private TokenProvider source;

    public ParcelableToken(TokenProvider source) {
        this.source = source;
    }

    public ParcelableToken(Parcel in) {
        // Unparceling always yields a TokenSource built from the key string, whatever
        // TokenProvider type was written.
        this.source = new TokenSource(new LocationKey(in.readString()));
    }

    public final TokenProvider getSource() {
        return this.source;
    }

    public final int describeContents() {
        return 0;
    }

    public final void writeToParcel(Parcel dest, int flags) {
        // Requires a source with a non-null id, since only the id's value string is written.
        dest.writeString(this.source.getId().value);
    }

    static {
        CREATOR = new ParcelableTokenCreator();
    }
}
