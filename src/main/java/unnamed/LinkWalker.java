package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Motion model that keeps particles on links and chooses a connected link at every boundary node
 * reached.
 */
public final class LinkWalker extends ParticleFilter {

	public LinkWalker(NetworkMap model) {
		super(model);
	}

	@Override
	public final NetPos moveParticle(NetPos particle, double direction, int distance) {
		NodeId nodeId;
		// Repeats after each relocation, so one long step can cross several nodes.
		while ((nodeId = model.getBoundaryNode(particle)) != null) {
			// Boundary is reached.
			// Select a segment that is connected to the node
			List<LinkSegment> segments = new ArrayList<LinkSegment>(model.getNodeLinks(nodeId));
			int segmentCount = segments.size();
			LinkId linkId;
			if (segmentCount == 0) {
				// There is no segment where to move the particle.
				// Cannot do anything.
				particle.distance = 0;
				break;
			} else if (segmentCount == 1) {
				linkId = segments.get(0).getLinkId();
			} else {
				// There are several segments where to move.
				// Determine which one of them is most likely
				// considering link heading and heading estimation.
				int[] indices = new int[segmentCount];
				int count = 0;
				for (int i = 0; i < segmentCount; ++i) {
					double directionDiff = MathUtil.triangleWave(direction - segments.get(i).getHeading());
					// Only links whose triangleWave heading difference is at most PI/3 stay
					// candidates.
					if (directionDiff > Math.PI / 3) {
						continue;
					}
					indices[count++] = i;
				}
				if (count > 0) {
					// Select one of the best segments randomly
					int n = RandomSampler.nextInt(count);
					linkId = segments.get(indices[n]).getLinkId();
				} else {
					// Select one randomly
					linkId = segments.get(RandomSampler.nextInt(segmentCount)).getLinkId();
				}
			}
			particle = model.relocate(particle, linkId);
		}
		return particle;
	}
}
