package unnamed;

/**
 * Base for per-step particle reweighting; subclasses store the factor applied to each particle in
 * weights.
 */
public abstract class UpdateStrategy {

    // Dependencies
    protected PositionConfig config = PositionConfig.getInstance();
    protected NetworkMap environment;

    // Output
    protected double[] weights;

    public UpdateStrategy(NetworkMap environment) {
        this.environment = environment;
    }

    public abstract void update(ParticleSet particles, StepEstimate recentStep);


    /**
     * Returns the weight associated with the signed angle difference using a Gaussian bell function.
     */
    public final double gaussianWeight(double signedAngleDiff) {
        // Clamped to [0, 1]. With factor 1 and term 0, a difference of 1 rad gives exp(-1) ≈ 0.37.
        return Math.max(0.0, Math.min(1.0, config.headingDiffFactor * Math.exp(-1.0 * Math.pow(signedAngleDiff, 2.0)) + config.headingDiffTerm));
    }

}
