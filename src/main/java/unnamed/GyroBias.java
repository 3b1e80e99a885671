package unnamed;

/**
 * Class to represent the current estimate of the gyro bias
 */
public final class GyroBias {
    /**
     * Constructs a object with the bias values provided
     *
     * @param x
     *            the x bias
     * @param y
     *            the y bias
     * @param z
     *            the z bias
     */
    public GyroBias(double x, double y, double z) {
        this.biasX = x;
        this.biasY = y;
        this.biasZ = z;
    }

    @Override
    public final String toString() {
        return "GyroBias [x=" + biasX + ", y=" + biasY + ", z=" + biasZ + "]";
    }

    // Object METHODS --------------------------------------------------------

    @Override
    public final int hashCode() {
        // The fields are not final, and changing one changes the hash. An instance must not change
        // while it is a key in a hash-based collection.
        final int prime = 31;
        int result = 1;
        long temp;
        // Hashes bit patterns to match equals, where NaN equals NaN and 0.0 differs from -0.0.
        temp = Double.doubleToLongBits(biasX);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(biasY);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(biasZ);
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
        GyroBias other = (GyroBias) obj;
        if (Double.doubleToLongBits(biasX) != Double.doubleToLongBits(other.biasX))
            return false;
        if (Double.doubleToLongBits(biasY) != Double.doubleToLongBits(other.biasY))
            return false;
        if (Double.doubleToLongBits(biasZ) != Double.doubleToLongBits(other.biasZ))
            return false;
        return true;
    }

    // VARIABLES ------------------------------------------------------------

    /** The estimate of the x bias */
    double biasX;
    /** The estimate of the y bias */
    double biasY;
    /** The estimate of the z bias */
    double biasZ;

}
