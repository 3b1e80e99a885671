package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorvofen.location.MotionTypeUpdate;

/**
 * A {@link Parcelable.Creator} instance that helps when reading instances from a
 * {@link Parcel}
 */
public final class MotionTypeUpdateCreator implements Parcelable.Creator<MotionTypeUpdate> {

	@Override
	public final MotionTypeUpdate[] newArray(int size) {
		return new MotionTypeUpdate[size];
	}

	@Override
	public final MotionTypeUpdate createFromParcel(Parcel source) {
		return new MotionTypeUpdate(source);
	}
}
