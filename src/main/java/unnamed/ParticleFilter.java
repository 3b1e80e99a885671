package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for particle motion models. Subclasses decide, in moveParticle, how a particle that runs
 * past a link end is carried onto a connected link.
 */
public abstract class ParticleFilter {

	protected final NetworkMap model;
	private static PositionConfig config = PositionConfig.getInstance();

	public ParticleFilter(NetworkMap model) {
		this.model = model;
	}

	protected abstract NetPos moveParticle(NetPos pos, double heading, int direction);

	private int computeDirection(NetPos particle, double heading) {
		LinkSegment link = model.getLink(particle.linkId);
		double direction = link.getHeading();
		// Gives +1 when the heading is within 90 degrees of the link heading, or exactly 90
		// degrees, and -1 otherwise. Example: heading 0 on a link at PI/2 gives cos 0 = 0, so +1.
		if (Math.cos(heading - direction) >= 0.0) {
			return 1;
		} else {
			return -1;
		}
	}

	/**
	 * Side effect of this method: Updates the particle set.
	 */
	protected final void propagate(ParticleSet particleSet, StepEstimate estimate) {
		double m = 0.0;
		int numParticles = particleSet.particles.size();
		int len = Math.min(particleSet.particles.size(), numParticles);
		for (int n = 0; n < len; ++n) {
			NetPos particle = particleSet.getParticle(n);

			// Draw the step size from Gaussian distribution
			double delta = estimate.length + RandomSampler.nextGaussian(config.stepLengthStdDev);

			// Draw the direction
			double direction;
			// The estimated heading is used only when heading is enabled and the mode includes a
			// time update. Otherwise a random angle replaces it.
			if (config.useHeading && (config.headingMethod.equals(UpdateMode.TIME_AND_MEASUREMENT_UPDATE)
					|| config.headingMethod.equals(UpdateMode.TIME_UPDATE_ONLY))) {
				direction = model.getGeoRef().relativeOrientation(estimate.heading) + RandomSampler.nextGaussian(config.headingStdDev);
			} else {
				// Randamize direction
				direction = 2.0 * Math.PI * RandomSampler.nextUniform();
				// Also increase step size since the Gaussian draw is replaced.
				delta *= 2.0;
			}

			int u = computeDirection(particle, direction);
			// The step is signed by the link direction, so moving against the link heading lowers
			// the distance along it.
			m = delta * (double) u;

			particle.distance += m;
			// Distance is advanced first, so moveParticle sees how far the particle has run past a
			// node.
			NetPos temp = moveParticle(particle, direction, u);
			particleSet.setParticle(n, new NetPos(temp));
		}
	}

	/**
	 * Moves the particles along the link.
	 *
	 * @param particleSet Set of particles to be moved.
	 * @param len         Distance to move.
	 */
	public final void advance(ParticleSet particleSet, double len) {
		// A length of zero or below leaves every particle unchanged.
		if (len <= 0.0) {
			return;
		}

		// move particles along the Link
		for (int n = 0; n < particleSet.particles.size(); ++n) {
			NetPos particle = particleSet.getParticle(n);
			// The spread grows with the square root of len; for example, len 4 doubles the
			// configured deviation.
			double stdDev = config.stepLengthStdDev * Math.sqrt(len);
			double delta = config.stepLength + RandomSampler.nextGaussian(stdDev);

			// The movement direction is selected at random
			double w = 2 * Math.PI * RandomSampler.nextUniform();
			int u = computeDirection(particle, w);

			particle.distance += delta * u;
			double distance = particle.distance;
			double offset = 0.0;
			Link link = model.getLink(particle.linkId);
			LinkSegment segment = (LinkSegment) link;
			if (link.type.equals(LinkType.ESCALATOR)) {
				// On escalators an extra 0.75 * len is added whatever the direction sign; for
				// example, len 2 adds 1.5.
				offset = len * 0.75;
			}
			particle.distance = distance + offset;
			particle = moveParticle(particle, w, u);
			particleSet.setParticle(n, particle);
		}
	}

	/**
	 * Selects one of the segments that is connected to the node. The probability
	 * that a segment is chosen depends on the compliance with the specified
	 * direction.
	 *
	 * @param nodeId    ID of the node.
	 * @param direction Preferred direction.
	 * @return Randomly selected segment.
	 */
	protected final LinkSegment selectSegment(NodeId nodeId, double direction) {
		// Get a list of segments for the node
		List<LinkSegment> segments = new ArrayList<LinkSegment>(model.getNodeLinks(nodeId));
		int n = segments.size();

		// Calculate weights determined by the direction difference
		double sum = 0.0;
		double[] weights = new double[n];
		for (int i = 0; i < n; ++i) {
			LinkSegment s = segments.get(i);
			// The weight is exp(-diff^2) + 0.2, clamped to [0, 1]. The segment heading is reversed
			// by PI when the node is its end, so diff is measured leaving the node. Diff 0 gives
			// 1.2, clamped to 1. Diff 1 rad gives about 0.568.
			weights[i] = Math.max(0.0,
					Math.min(1.0, 1.0 * Math.exp(-1.0 * Math.pow(
							MathUtil.wrapModulo(
									direction - (nodeId.equals(s.startNode.nodeId) ? s.getHeading() : nodeId.equals(s.endNode.nodeId) ? s.getHeading() + Math.PI : 0.0), 2 * Math.PI), 2)) + 0.2));
			sum += weights[i];
		}

		// Every computed weight is at least 0.2, so equal weights are only used here when the sum
		// is this small.
		if (sum <= 1e-12) {
			// Initialize all weights to the same non-zero value
			for (int i = 0; i < n; ++i) {
				weights[i] = 1.0 / n;
			}
		} else {
			for (int i = 0; i < n; ++i) {
				weights[i] /= sum;
			}
		}
		// Draw a segment according to the weights
		sum = 0.0;
		double r = RandomSampler.nextUniform();
		int i;
		// The cumulative sum picks segment i with probability weights[i].
		for (i = 0; i < n; ++i) {
			sum += weights[i];
			// Repeat until segment is found
			if (r <= sum) {
				break;
			}
		}
		return segments.get(i);
	}
}
