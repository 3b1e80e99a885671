/*
 * Immutable, serializable timestamped reading of acceleration along three axes. Equals and
 * hashCode both cover the time and the exact bit pattern of each axis, so two readings match only
 * when all four values match. Loading the class constructs one AccelerometerMeasurementSupport.
 */
package unnamed;

import java.io.Serializable;

public final class AccelerometerMeasurement implements Serializable {

    // instantiated once when the class is loaded
    static {
        new AccelerometerMeasurementSupport();
    }

    // CONSTRUCTORS -----------------------------------------------------

    /** Constructs a new measurement. */
    public AccelerometerMeasurement(long time, double x, double y, double z) {
        this.accelX = x;
        this.accelY = y;
        this.accelZ = z;
        this.time = time;
    }

    // Object METHODS ------------------------------------------------------------------------------------

    @Override
    public final int hashCode() {
        final int prime = 31;
        int result = 1;
        // Each long is folded into an int by XORing its high and low 32 bits, then mixed in with
        // the multiplier 31.
        result = prime * result + (int) (time ^ (time >>> 32));
        long temp;
        temp = Double.doubleToLongBits(accelX);
        result = prime * result + (int) (temp ^ (temp
                >>> 32));
        temp = Double.doubleToLongBits(accelY);
        result = prime * result + (int) (temp ^ (temp
                >>> 32));
        temp = Double.doubleToLongBits(accelZ);
        result = prime * result + (int) (temp ^ (temp
                >>> 32));
        // Worked example: time 0 with all axes 0.0 gives 1, then 31, 961, 29791 and finally
        // 923521.
        return result;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // This is an exact class check; because the class is final, it rejects only objects of
        // other types.
        if (getClass() != obj.getClass())
            return false;
        AccelerometerMeasurement other = (AccelerometerMeasurement) obj;
        if (time != other.time)
            return false;
        // Comparing bit patterns instead of using == makes a NaN axis equal to itself and treats
        // 0.0 and -0.0 as different, which matches what hashCode hashes.
        if (Double.doubleToLongBits(accelX) != Double
                .doubleToLongBits(other.accelX))
            return false;
        if (Double.doubleToLongBits(accelY) != Double
                .doubleToLongBits(other.accelY))
            return false;
        if (Double.doubleToLongBits(accelZ) != Double
                .doubleToLongBits(other.accelZ))
            return false;
        return true;
    }

    @Override
    public final String toString() {
        return "AccelerometerMeasurement: time=" + time + ", x="
                + accelX + ", y=" + accelY + ", z=" + accelZ;
    }

    // VARIABLES --------------------------------------------------------

    /** accelerometer reading along the x axis */
    public final double accelX;

    /** accelerometer reading along the y axis */
    public final double accelY;

    /** accelerometer reading along the z axis */
    public final double accelZ;

    /** timestamp of the reading */
    public final long time;

}
