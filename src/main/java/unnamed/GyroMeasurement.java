package unnamed;

import java.io.Serializable;

/**
 * Class for measurements from the gyroscope
 */
public final class GyroMeasurement implements Serializable {
    /**
     * Constructs a measurement from the output of the gyroscope
     *
     * @param time
     *            is the timestamp
     * @param x
     *            is the angular rate about the x axis
     * @param y
     *            is the angular rate about the y axis
     * @param z
     *            is the angular rate about the z axis
     */
    public GyroMeasurement(long time, double x, double y, double z) {
        // Immutable. All four fields take part in equals and hashCode.
        this.time = time;
        this.gyroX = x;
        this.gyroY = y;
        this.gyroZ = z;
    }

    // Object METHODS --------------------------------------------------------

    @Override
    public final int hashCode() {
        final int prime = 31;
        int result = 1;
        // Folds the 64-bit time into 32 bits by XORing its halves. For time = 2^32 + 5 this gives
        // 1 ^ 5 = 4.
        result = prime * result + (int) (time ^ (time >>> 32));
        long temp;
        temp = Double.doubleToLongBits(gyroX);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(gyroY);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(gyroZ);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        GyroMeasurement other = (GyroMeasurement) obj;
        if (time != other.time)
            return false;
        // Compares bit patterns, so NaN equals NaN and 0.0 differs from -0.0, matching the hash.
        if (Double.doubleToLongBits(gyroX) != Double.doubleToLongBits(other.gyroX))
            return false;
        if (Double.doubleToLongBits(gyroY) != Double.doubleToLongBits(other.gyroY))
            return false;
        if (Double.doubleToLongBits(gyroZ) != Double.doubleToLongBits(other.gyroZ))
            return false;
        return true;
    }

    @Override
    public final String toString() {
        return "GyroMeasurement: time=" + time + ", x=" + gyroX + ", y="
                + gyroY + ", z=" + gyroZ;
    }

    // VARIABLES ------------------------------------------------------------

    /** angular rate about the x axis */
    public final double gyroX;

    /** angular rate about the y axis */
    public final double gyroY;

    /** angular rate about the z axis */
    public final double gyroZ;

    /**
     * Timestamp exactly as passed to the constructor. Its unit is not fixed here.
     */
    public final long time;

}
