/*
 * Sends a motion type through a Parcel as one int, its ordinal. writeToParcel writes that int, and
 * the Parcel constructor turns it back into a motion type by indexing MotionType.copyValues().
 * Both sides therefore rely on the same enum order.
 */
package com.dorvofen.location;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.MotionTypeUpdateCreator;

public final class MotionTypeUpdate implements Parcelable {
    private MotionType                     motionType;
    public static final Creator<MotionTypeUpdate> CREATOR;

    public MotionTypeUpdate(MotionType motionType) {
        this.motionType = motionType;
    }

    /**
     * The motion type travels as its ordinal.
     */
    public MotionTypeUpdate(Parcel in) {
        // An ordinal outside the bounds of the copyValues() array throws
        // ArrayIndexOutOfBoundsException.
        this.motionType = MotionType.copyValues()[in.readInt()];
    }

    public final MotionType getMotionType() {
        return this.motionType;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.motionType.ordinal());
    }

    static {
        CREATOR = new MotionTypeUpdateCreator();
    }

    @Override
    public final String toString() {
        return "MotionTypeUpdate [motionType=" + this.motionType + "]";
    }
}
