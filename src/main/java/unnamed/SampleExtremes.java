package unnamed;

// the smallest and the largest magnitude sample of a step window
final class SampleExtremes {
    public MagnitudeSample min;
    public MagnitudeSample max;

    public SampleExtremes(MagnitudeSample min, MagnitudeSample max) {
        this.min = min;
        this.max = max;
    }
}
