package unnamed;

// one accelerometer magnitude with its sensor timestamp in nanoseconds
final class MagnitudeSample {
    public long timestamp;
    public double magnitude;

    public MagnitudeSample(long timestamp, double magnitude) {
        this.timestamp = timestamp;
        this.magnitude = magnitude;
    }
}
