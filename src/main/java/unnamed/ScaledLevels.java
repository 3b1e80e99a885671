/*
 * Holds one series of signal levels as shorts scaled by 100, filled by RadioLink.parse through
 * count; getValue divides back, so a stored -7550 reads as -75.5.
 */
package unnamed;

import java.util.Arrays;

public final class ScaledLevels {

	short[] levels;
	int count;

	public ScaledLevels(int numLevels) {
		levels = new short[numLevels];
		count = 0;
	}

	/**
	 * Slots past count read as 0, and offsets outside the array throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public final double getValue(final int offset) {
		return levels[offset] / 100.0;
	}

	@Override
	public final String toString() {
		// Prints every slot, unfilled zeros included.
		return Arrays.toString(levels);
	}

	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + count;
		result = prime * result + Arrays.hashCode(levels);
		return result;
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		ScaledLevels other = (ScaledLevels) obj;
		if (count != other.count) {
			return false;
		}
		if (!Arrays.equals(levels, other.levels)) {
			return false;
		}
		return true;
	}
}
