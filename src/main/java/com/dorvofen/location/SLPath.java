package com.dorvofen.location;

import java.util.List;

public final class SLPath {
	/**
	 * List of the path nodes in the shortest path.
	 */
	private List<SLCoordinate3D> pathNodes;
	/**
	 * The total path length.
	 */
	private Double pathLength;
	/**
	 * List of double representing the segment lengths between each pair of subsequent path nodes in
	 * the shortest path
	 */
	private List<Double> segmentLengths;

	/**
	 * Lists are kept as passed, not copied. No check ties segmentLengths to pathNodes or
	 * pathLength.
	 */
	public SLPath(List<SLCoordinate3D> pathNodes, Double pathLength,
			List<Double> segmentLengths) {
		super();
		this.pathNodes = pathNodes;
		this.pathLength = pathLength;
		this.segmentLengths = segmentLengths;
	}

	@Override
	public final String toString() {
		return "SLPath [pathNodes=" + pathNodes + ", pathLength=" + pathLength
				+ ", segmentLengths=" + segmentLengths + "]";
	}

}
