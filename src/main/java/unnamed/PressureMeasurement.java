package unnamed;

import java.io.Serializable;

/**
 * Class for measurements from the pressure sensor
 */
public final class PressureMeasurement implements Serializable {

    // instantiated once when the class is loaded
    static {
        // Created once during class initialization, before any instance exists. The reference is
        // not kept.
        new PressureMeasurementSupport();
    }

    /**
     * Constructs a measurement from the barometer
     *
     * @param time
     *            the timestamp
     * @param pressure
     *            the pressure reading
     */
    public PressureMeasurement(long time, double pressure) {
        this.pressure = pressure;
        // The time field is package-visible and not final. Changing it after construction changes
        // both equals and hashCode.
        this.time = time;
    }

    // Object METHODS ------------------------------------------------------------------------------------

    @Override
    public final int hashCode() {
        final int prime = 31;
        int result = 1;
        long temp;
        // Hashes the pressure bit pattern, then the time. equals compares the same two fields, so
        // NaN matches NaN.
        temp = Double.doubleToLongBits(pressure);
        result = prime * result + (int) (temp ^ (temp
                >>> 32));
        result = prime * result + (int) (time ^ (time >>> 32));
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
        PressureMeasurement other = (PressureMeasurement) obj;
        if (Double.doubleToLongBits(pressure) != Double
                .doubleToLongBits(other.pressure))
            return false;
        if (time != other.time)
            return false;
        return true;
    }

    @Override
    public final String toString() {
        return "PressureMeasurement: time=" + time + ", pressure="
                + pressure;
    }

    // VARIABLES --------------------------------------------------------

    /** pressure reading */
    public final double pressure;
    /** timestamp of the reading */
    long time;

}
