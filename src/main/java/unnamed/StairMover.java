package unnamed;

/**
 * Motion model for stairs. Each move is a random shift of up to a quarter of the selected
 * segment's width, signed by the direction argument.
 */
public final class StairMover extends ParticleFilter {

	public StairMover(NetworkMap model) {
		super(model);
	}

	@Override
	public final NetPos moveParticle(NetPos particle, double heading, int direction) {
		NodeId currentNodeId = model.getLink(particle.linkId).nodeNearest(particle.distance).nodeId;
		LinkSegment s = selectSegment(currentNodeId, heading);

		// Calculate the relative movement along the segment
		double movement = RandomSampler.nextUniform() * s.width / 4.0;

		// Assess the movement direction
		movement *= (double) direction;
		double d = particle.distance + movement;
		NetPos temp = new NetPos(particle.linkId, d);
		// Move particle.
		NodeId boundaryNodeId;
		// The particle moves onto the selected segment only when the shifted position hits the
		// boundary at the node it started nearest to.
		if ((boundaryNodeId = model.getBoundaryNode(temp)) != null && currentNodeId.equals(boundaryNodeId)) {
			// Select a new segment for movement
			particle = model.relocate(temp, s.getLinkId());
		}

		// Keeps selecting segments until the particle no longer lies past a boundary node.
		while ((boundaryNodeId = model.getBoundaryNode(particle)) != null) {
			s = selectSegment(boundaryNodeId, heading);
			particle = model.relocate(particle, s.getLinkId());
		}
		return particle;
	}
}
