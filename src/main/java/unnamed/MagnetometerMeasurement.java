package unnamed;

import java.io.Serializable;

/**
 * Class for measurements from the magnetometer
 */
public final class MagnetometerMeasurement implements Serializable {
    /**
     * Constructs a measurement from the magnetometer
     *
     * @param time
     *            is the timestamp
     * @param x
     *            is the x component of the magnetic field vector
     * @param y
     *            is the y component of the magnetic field vector
     * @param z
     *            is the z component of the magnetic field vector
     */
    public MagnetometerMeasurement(long time, double x, double y, double z) {
        // Immutable. The time and all three axes take part in equals and hashCode.
        this.magX = x;
        this.magY = y;
        this.magZ = z;
        this.time = time;
    }

    // Object METHODS ------------------------------------------------------------------------------------

    @Override
    public final int hashCode() {
        final int prime = 31;
        int result = 1;
        // Folds the 64-bit time into 32 bits by XORing its halves. For time = 2^32 + 3 this gives
        // 1 ^ 3 = 2.
        result = prime * result + (int) (time ^ (time >>> 32));
        long temp;
        // Hashes bit patterns to match equals, which treats NaN as equal to NaN and 0.0 as
        // different from -0.0.
        temp = Double.doubleToLongBits(magX);
        result = prime * result + (int) (temp ^ (temp
                >>> 32));
        temp = Double.doubleToLongBits(magY);
        result = prime * result + (int) (temp ^ (temp
                >>> 32));
        temp = Double.doubleToLongBits(magZ);
        result = prime * result + (int) (temp ^ (temp
                >>> 32));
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
        MagnetometerMeasurement other = (MagnetometerMeasurement) obj;
        if (time != other.time)
            return false;
        if (Double.doubleToLongBits(magX) != Double
                .doubleToLongBits(other.magX))
            return false;
        if (Double.doubleToLongBits(magY) != Double
                .doubleToLongBits(other.magY))
            return false;
        if (Double.doubleToLongBits(magZ) != Double
                .doubleToLongBits(other.magZ))
            return false;
        return true;
    }

    @Override
    public final String toString() {
        return "MagnetometerMeasurement: time=" + time + ", x="
                + magX + ", y=" + magY + ", z=" + magZ;
    }

    // VARIABLES --------------------------------------------------------

    /** magnetometer reading along the x axis */
    public final double magX;

    /** magnetometer reading along the y axis */
    public final double magY;

    /** magnetometer reading along the z axis */
    public final double magZ;

    /**
     * Timestamp exactly as passed to the constructor. Its unit is not fixed here.
     */
    public final long time;

}
