package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorvofen.location.ParcelableToken;

/**
 * A {@link Parcelable.Creator} instance that helps when reading instances from a
 * {@link Parcel}
 */
public final class ParcelableTokenCreator implements Parcelable.Creator<ParcelableToken> {

	@Override
	public ParcelableToken[] newArray(int size) {
		// Every slot in the new array starts null.
		return new ParcelableToken[size];
	}

	@Override
	public ParcelableToken createFromParcel(Parcel source) {
		// The ParcelableToken(Parcel) constructor defines the field reading order.
		return new ParcelableToken(source);
	}
}
