/*
 * Holds a fixed number of weighted network positions for a particle filter. Callers scale single
 * weights and then call resample. It normalizes the weights and redraws all particles by
 * systematic sampling when the effective count falls below a configured fraction of the set size,
 * or when the call countdown reaches zero. After a redraw every weight is uniform.
 */
package unnamed;

import java.util.ArrayList;

public final class ParticleSet {

  public ArrayList<NetPos> particles;
  public double[] weights;
  private int countdown;
  
  private PositionConfig settings = PositionConfig.getInstance();

  /**
   * Every particle starts at distance 0.0 on the given link, and the weights end up as
   * 1/numParticles.
   */
  public ParticleSet (final int numParticles, final LinkId linkId) {

    this.particles = new ArrayList<>();
    this.particles.ensureCapacity(numParticles);
    this.weights = new double[numParticles];

    countdown = settings.resInterval;

    for (int i = 0; i < numParticles; i++) {
      this.particles.add(new NetPos(linkId, 0.0));
      this.weights[i] = 1.0;
    }

    normalizeWeights();
  }
  

  /**
   * Takes the link for the placeholders from the first source particle, so an empty list throws
   * IndexOutOfBoundsException. numParticles need not equal particles.size().
   */
  public ParticleSet(final int numParticles, final ArrayList<NetPos> particles) {

    this(numParticles, particles.get(0).linkId);

    /* Perform initial resampling */
    this.resampleFrom(particles, MathUtil.ones(particles.size()));
  }
   
  public final NetPos getParticle(final int i) {
    return particles.get(i);
  }

  public final void scaleWeight(final int i, final double by) {
    weights[i] *= by;
  }

  public final void setParticle(final int i, final NetPos p) {
    particles.set(i, new NetPos(p));
  }

  private void normalizeWeights() {
    final int M = particles.size();
    for (int i = 0; i < M; i++) weights[i] = 1.0 / M;
  }

  public final void resample() {
    /** Simple resampling algorithm */

    MathUtil.normalize(weights);
    int M = particles.size();

    // evaluate the effective number of particles
    double sosw = 0; // sum of squared weights
    for (int i = 0; i < particles.size(); i++) {
      sosw += weights[i] * weights[i];
    }
    // Effective number is 1/sum(w²). Four weights of 0.25 give 4, while weights 1,0,0,0 give 1.
    double effective_number = 1.0 / sosw;

    if (effective_number < settings.minEffectiveNumber * M || countdown == 0) {

      // Copies are taken first because particles is overwritten in place, and later indices may
      // point at slots already replaced.
      final ArrayList<NetPos> old_particles = new ArrayList<>();
      old_particles.ensureCapacity(M);
      final int[] indices = sampleIndices(weights, M);

      for (int i = 0; i < M; i++) {
        old_particles.add(i, new NetPos(particles.get(i)));
      }

      for (int i = 0; i < M; i++) {
        particles.set(i, new NetPos(old_particles.get(indices[i])));
      }
      normalizeWeights();

      /* reset countdown */
      countdown = settings.resInterval;

    }

    // The countdown also decrements right after a reset, so a redraw is forced on every
    // resInterval-th call after one.
    countdown--;
  }
  /**
   * Places numSamples evenly spaced points (i+r)/m using a single draw r. For each point, j
   * advances to the first cumulative weight not below it. With weights 0.5,0.25,0.25, m=4 and
   * r=0.5, the points 0.125,0.375,0.625,0.875 against cs 0.5,0.75,1.0 give indices 0,0,1,2. The
   * weights must sum to 1 so that j stays in range.
   */
  private static int[] sampleIndices(final double[] weights, final int numSamples) {
    final double m = numSamples;

    final double r = RandomSampler.nextUniform();
    final double[] cs = MathUtil.cumulativeSum(weights);
    final int[] indices = new int[numSamples];
    for(int i = 0, j = 0; i<numSamples; ++i) {
      final double u = (i+r)/m;
      while(cs[j] < u) j++;
      indices[i] = j;
    }
    return indices;
  }

  public final void resampleFrom(final ArrayList<NetPos> source, final double[] source_weights) {

    /**
     * Resamples this set from the given particles and weights.
     */
    MathUtil.normalize(source_weights);

    // Nothing to sample from an empty source.
    if (source.size() == 0) return;

    final int M = particles.size();
    
    // Draws particles.size() indices into source, so the set size is kept whatever the source size
    // is.
    final int[] indices = sampleIndices(source_weights, M);
      for (int i = 0; i < M; i++) {
        particles.set(i, new NetPos(source.get(indices[i])));
    }
    normalizeWeights();
  }
  @Override
  public final String toString() {
    String res = "Set: \n";
    for (int i = 0; i < particles.size(); i++) {
      res += "i: " + i + ", linkID=" + particles.get(i).linkId + ", d="
          + particles.get(i).distance + ", w=" + weights[i] + "\n";
    }
    return res;
  }
}
