/*
 * Scales each particle's weight by a Gaussian of the difference between the rotated step heading
 * and its link's heading, using a tiny factor at dead ends and zero on floor-crossing links when
 * such transitions are disabled.
 */
package unnamed;

public final class HeadingUpdateStrategy extends UpdateStrategy {

    public HeadingUpdateStrategy(NetworkMap environment) {
        super(environment);
    }

    @Override
    public final void update(ParticleSet particles, StepEstimate recentStep){
        // Rotates the step heading into the building-specific geo-reference
        double heading = environment.getGeoRef().relativeOrientation(recentStep.heading);
        weights = new double[particles.particles.size()];

        // wi := previous.wi * angleWeight(heading and link angle)
        for (int i = 0; i < particles.particles.size(); i++) {
            NetPos particle = particles.getParticle(i);
            LinkSegment link = environment.getLink(particle.linkId);
            double weight;
            if (environment.isDeadEnd(particle)) {
                // 1e-12 shrinks dead-end particles sharply but stays nonzero, unlike the 0.0 given
                // to floor crossings.
                weight = 1e-12;
            } else if (NetworkMap.crossesFloors(link) && !config.allowNetworkMapBasedFloorTransitions) {
                weight = 0.0;
            } else {
                double headingDiff = MathUtil.wrapModulo(heading - link.getHeading(), Math.PI);
                weight = gaussianWeight(headingDiff);
            }
            particles.scaleWeight(i, weight);
            weights[i] = weight;
        }
    }


}
