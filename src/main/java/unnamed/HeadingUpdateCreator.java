package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorvofen.location.HeadingUpdate;

/**
 * A {@link Parcelable.Creator} instance that helps when reading instances from a
 * {@link Parcel}
 */
public final class HeadingUpdateCreator implements Parcelable.Creator<HeadingUpdate> {

	@Override
	public final HeadingUpdate[] newArray(int size) {
		// Every slot in the new array starts null.
		return new HeadingUpdate[size];
	}

	@Override
	public final HeadingUpdate createFromParcel(Parcel source) {
		// The HeadingUpdate(Parcel) constructor defines the field reading order.
		return new HeadingUpdate(source);
	}
}
