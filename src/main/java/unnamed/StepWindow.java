package unnamed;

import java.util.ArrayList;
import java.util.List;

// the sliding window of accelerometer magnitudes in which the pedometer looks for a step peak
final class StepWindow {
    public List<MagnitudeSample> samples;
    public double windowLength; // window length in seconds
    public PositionConfig config;

    public StepWindow(double windowLength) {
        samples = new ArrayList<MagnitudeSample>();
        this.windowLength = windowLength;
        config = PositionConfig.getInstance();
    }
}
