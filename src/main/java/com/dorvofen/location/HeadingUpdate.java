/*
 * Carries a heading and its HeadingStatus through an Android Parcel. writeToParcel writes the
 * double and then the status ordinal, and the Parcel constructor reads them back in that same
 * order. CREATOR, assigned in the static block, is what rebuilds instances from a Parcel.
 */
package com.dorvofen.location;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.HeadingUpdateCreator;

public final class HeadingUpdate implements Parcelable {
    private double                         heading;
    private HeadingStatus                  status;
    public static final Creator<HeadingUpdate> CREATOR;

    public HeadingUpdate(double heading, HeadingStatus status) {
        this.heading = heading;
        this.status  = status;
    }

    public HeadingUpdate(Parcel in) {
        this.heading = in.readDouble();
        // The stored ordinal is used as an index into copyValues(), so that array's order must
        // match the enum's ordinals.
        this.status  = HeadingStatus.copyValues()[in.readInt()];
    }

    public final double getHeading() {
        return this.heading;
    }

    public final HeadingStatus getStatus() {
        return this.status;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(this.heading);
        // status must be non-null here, since its ordinal is what gets written.
        dest.writeInt(this.status.ordinal());
    }

    static {
        CREATOR = new HeadingUpdateCreator();
    }

    @Override
    public final String toString() {
        return "HeadingUpdate [heading=" + this.heading + ", status=" + this.status + "]";
    }
}
