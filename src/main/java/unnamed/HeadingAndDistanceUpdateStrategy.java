/*
 * Scales each particle's weight by how well the step heading matches its link's heading, pulling
 * that factor linearly toward 1 when the particle's along-link distance value is below a
 * threshold. Particles on floor-crossing links are zeroed when the config forbids such
 * transitions.
 */
package unnamed;

public final class HeadingAndDistanceUpdateStrategy extends UpdateStrategy {

    public HeadingAndDistanceUpdateStrategy(NetworkMap environment) { super(environment);}

    @Override
    public final void update(ParticleSet particles, StepEstimate recentStep) {

        weights = new double[particles.particles.size()];
        for (int i = 0; i < particles.particles.size(); i++) {
            NetPos particle = particles.getParticle(i);
            LinkSegment link = environment.getLink(particle.linkId);

            if (NetworkMap.crossesFloors(link) && !config.allowNetworkMapBasedFloorTransitions) {
                // Only particles.weights is set here; the freshly allocated weights array already
                // holds 0.0 at index i.
                particles.weights[i] = 0.0;
            } else {
                // Compute the heading-based weight, with the step heading rotated into the current geo-reference
                double headingDiff = environment.getGeoRef().relativeOrientation(recentStep.heading) - link.getHeading();
                headingDiff = MathUtil.wrapModulo(headingDiff, Math.PI);
                double weight = gaussianWeight(headingDiff);

                // Optionally includes a distance-based component
                double distanceFromLinkCenter = link.distanceAlong(particle.distance);
                double normalLinkLength = Math.max(link.width.doubleValue() / 2.0, config.minNodeDistThreshold);
                if (distanceFromLinkCenter < normalLinkLength) {
                    // Linear blend: the factor is 1 at distance 0 and equals the heading weight at
                    // normalLinkLength; e.g. weight 0.4, threshold 2 and distance 1 give
                    // (0.4-1)/2*1+1 = 0.7.
                    weight = ((weight - 1) / (normalLinkLength) * distanceFromLinkCenter + 1);
                }
                particles.scaleWeight(i, weight);
                weights[i] = weight;
            }
        }
    }
}
