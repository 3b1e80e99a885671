/*
 * Drives positioning on one loaded building map. loadMap parses the map, selectFloor picks a floor
 * network and radio map and builds a tracker through setPositioningMode, and startNavigation or
 * stopNavigation run that tracker. Trackers report back through the NavListener callbacks, which
 * fill the public location, heading and status fields. Subclasses supply the tracker for the
 * radio-assisted and subpath modes; dead-reckoning-only uses PositionTracker. getShortestPath
 * routes between two arbitrary points on the selected floor.
 */
package unnamed;

import com.dorvofen.location.CoordinateException;
import com.dorvofen.location.FloorMapInfo;
import com.dorvofen.location.GeoCoordinate2D;
import com.dorvofen.location.HeadingStatus;
import com.dorvofen.location.LocationException;
import com.dorvofen.location.LocationStatus;
import com.dorvofen.location.MicelloCoordinate2D;
import com.dorvofen.location.MicelloCoordinate3D;
import com.dorvofen.location.MotionType;
import com.dorvofen.location.SLCoordinate2D;
import com.dorvofen.location.SLCoordinate3D;
import com.dorvofen.location.SLPath;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Base for positioning controllers: holds the loaded building map, the active
 * tracking mode and computes routes on the selected floor network.
 */
public abstract class NavigationController
	implements NavListener
{
	/**
	 * Comes from PositionConfig.getInstance(); reset and setPositioningMode write its
	 * useStepDetect flag.
	 */
	public PositionConfig settings;

	/**
	 * Built from the parsed map in loadMap and kept across reset; autoSelectFloor reads its floor
	 * keys.
	 */
	public MapCore mapIndex;

	// mode-independent info, exposed as feedback
	public SLCoordinate3D location;
	public double heading;
	public LocationStatus locationStatus;
	public PositionSource positionSource;
	/**
	 * Counts location updates whose source is STEP; reset sets it back to zero.
	 */
	private int stepCount;
	/**
	 * Current tracker, null after reset; setPositioningMode creates it and registers this
	 * controller as its listener.
	 */
	private Tracker activeMode;

	/**
	 * Network of the selected floor, set only by selectFloor; routing, isSubpath and the map id
	 * getters need it.
	 */
	private NetworkMap routeInfo;
	private BuildingMap mapData;
	private RadioMap radioMap;
	/**
	 * Routing graph built lazily from routeInfo by getShortestPath and dropped by reset, so each
	 * floor selection rebuilds it.
	 */
	private Graph pathFinder;

	/**
	 * Mode actually in force, which can differ from the one requested; null after reset.
	 */
	private LocalizationMode positioningMode;
	/**
	 * Step-detection value written back when a mode other than WIFI_ONLY is set.
	 */
	private boolean savedStepDetect;

	/**
	 * Leaves everything unloaded; loadMap and then selectFloor or autoSelectFloor must run before
	 * tracking or routing.
	 */
	public NavigationController()
	{
		this.settings = PositionConfig.getInstance();
		this.activeMode = null;
		this.pathFinder = null;
		this.mapData = null;
		this.mapIndex = null;
		this.radioMap = null;
		this.routeInfo = null;
		this.stepCount = 0;
	}

	/**
	 * Builds the tracker for the WIFI_ONLY, DR_WIFI and SUBPATH modes from the floor network and
	 * radio map.
	 */
	public abstract Tracker createMode(NetworkMap network, RadioMap radioMap);

	public abstract Class<? extends Tracker> getModeClass();

	/**
	 * Stops any running tracker and clears feedback, route state and the cached graph; the loaded
	 * map and mapIndex stay. Leaving WIFI_ONLY gives step detection back first, then useStepDetect
	 * is snapshot as the value later modes write back.
	 */
	private void reset()
	{
		if (this.activeMode != null)
		{
			this.activeMode.stop();
		}
		this.activeMode = null;
		this.location = null;
		this.heading = 0.0D;
		this.locationStatus = null;
		this.positionSource = null;
		if (LocalizationMode.WIFI_ONLY.equals(this.positioningMode)) {
			this.settings.useStepDetect = this.savedStepDetect;
		}
		this.positioningMode = null;
		this.savedStepDetect = this.settings.useStepDetect;
		this.pathFinder = null;
		this.radioMap = null;
		this.routeInfo = null;
		this.stepCount = 0;
	}

	/**
	 * The stream is closed even if parsing throws, and a non-null geoRef replaces the network
	 * location before mapIndex is derived; no floor is selected here.
	 */
	protected final void loadMap(StreamHolder inputData, SLCoordinate2D geoRef)
			throws CoordinateException, LocationException, IOException
	{
		reset();
		InputStream inputStream = inputData.stream;
		try {
			this.mapData = BuildingMap.parse(inputStream);
		} finally {
			inputStream.close();
		}
		if (geoRef != null) {
			this.mapData.geoRef.networkLocation = geoRef;
		}
		this.mapIndex = this.mapData.toMapCore();
	}

	/**
	 * Selects only when the map has exactly one floor; otherwise nothing happens and the caller
	 * must call selectFloor.
	 */
	public void autoSelectFloor()
	{
		List<StringId> floors = new ArrayList(this.mapIndex.getSubMapStates().keySet());
		if (floors.size() == 1) {
			selectFloor(floors.get(0));
		}
	}

	public void selectFloor(StringId floorId)
	{
		// reset leaves activeMode null, so setPositioningMode always builds a fresh tracker, which
		// stays idle until startNavigation.
		reset();
		this.routeInfo = this.mapData.getSubMap(floorId);
		// Without a radio map a NonRoutableFeature is used; either way the radio map's regionIndex
		// points at this floor.
		this.radioMap = (this.mapData.radioMap == null ? new NonRoutableFeature() : this.mapData.radioMap);
		this.radioMap.regionIndex = this.routeInfo;

		setPositioningMode(this.settings.initAlgorithmMode);
	}

	/**
	 * Without a tracker, this and stopNavigation do nothing; stopping keeps the tracker, so a
	 * later start resumes the same one.
	 */
	public void startNavigation()
	{
		if (this.activeMode != null) {
			this.activeMode.start();
		}
	}

	public void stopNavigation()
	{
		if (this.activeMode != null) {
			this.activeMode.stop();
		}
	}

	/**
	 * Keeps the tracker if it already has the class getModeClass returns; otherwise the
	 * replacement inherits its last location, accuracy and running state.
	 */
	private void recreateMode()
	{
		if ((this.activeMode != null) && (this.activeMode.getClass().equals(getModeClass()))) {
			return;
		}
		if (this.activeMode != null)
		{
			boolean wasRunning = this.activeMode.isRunning();
			SLCoordinate3D location = this.activeMode.getLocation();
			double accuracy = this.activeMode.getAccuracy();
			this.activeMode.stop();
			// Detached before replacement so the stopped tracker no longer calls back into this
			// controller.
			this.activeMode.clearListener();
			this.activeMode = createMode(this.routeInfo, this.radioMap);
			this.activeMode.setListener(this);
			try
			{
				this.activeMode.reset(location, accuracy);
			}
			catch (LocationException e)
			{
				// If handing over the location fails, the error is printed and the new tracker is
				// kept without that location; the switch still completes.
				e.printStackTrace();
			}
			if (wasRunning) {
				this.activeMode.start();
			}
		}
		else
		{
			this.activeMode = createMode(this.routeInfo, this.radioMap);
			this.activeMode.setListener(this);
		}
	}

	/**
	 * Returns null when the map has no transformations or none for the coordinate's floor.
	 */
	public MicelloCoordinate3D convertToMicelloCoordinate(SLCoordinate3D coordinate)
	{
		if (this.mapData.micelloTransformation != null)
		{
			MicelloTransformation transformation = this.mapData.micelloTransformation.transformations.get(coordinate.floorNr);

			if (transformation != null)
			{
				SLCoordinate2D coordinate2D = coordinate.toSlCoordinate2D();

				// Offset from the transformation origin in local units, then scaled and rotated by
				// rotationRad before being placed relative to origin plus offset.
				Point2D xy = GeoReference.toLocalOffset(coordinate2D, transformation.origin, 0.0D);
				xy.scale(transformation.scale);
				xy.rotate(transformation.rotationRad);

				GeoCoordinate2D scaledOrigin = GeoCoordinate2D.add(transformation.origin, transformation.offset);

				GeoCoordinate2D latLng = GeoReference.offsetToLatLng(xy, scaledOrigin, 0.0D);

				return new MicelloCoordinate3D(new MicelloCoordinate2D(latLng), transformation.micelloLevelId);
			}
		}
		return null;
	}

	public void onLocationUpdate(SLCoordinate3D location, double accuracy, LocationStatus status, PositionSource source)
	{
		this.location = location;
		this.locationStatus = status;
		this.positionSource = source;
		if (PositionSource.STEP.equals(source)) {
			this.stepCount += 1;
		}
	}

	public void onHeadingUpdate(double rawHeading, HeadingStatus status)
	{
		this.heading = rawHeading;
	}

	public void onActivityUpdate(MotionType motionType) {}

	/**
	 * Requires at least one location update since the last reset; location is null before that.
	 */
	public FloorMapInfo getFloorNr()
	{
		return this.location.floorNr;
	}

	/**
	 * Needs a selected floor, since routeInfo is null after construction and after reset.
	 */
	public final boolean isSubpath()
	{
		return this.routeInfo.getRoute().getPathType().equals(PathType.SUBPATH);
	}

	/**
	 * Requires a selected floor. Precedence: a SUBPATH network always wins, then a missing or
	 * unavailable radio map forces DR_ONLY, and only otherwise is desired used.
	 */
	public void setPositioningMode(LocalizationMode desired)
	{
		LocalizationMode previousMode = this.positioningMode;
		if (isSubpath()) {
			this.positioningMode = LocalizationMode.SUBPATH;
		} else if (!(this.radioMap == null ? false : this.radioMap.isAvailable())) {
			this.positioningMode = LocalizationMode.DR_ONLY;
		} else {
			this.positioningMode = desired;
		}
		switch (this.positioningMode)
		{
		case DR_ONLY: 
			// Exact class check: any other tracker, including a subclass of PositionTracker, is
			// replaced.
			if ((this.activeMode == null) || (this.activeMode.getClass() != PositionTracker.class))
			{
				if (this.activeMode != null)
				{
					boolean wasRunning = this.activeMode.isRunning();
					SLCoordinate3D lastLocation = this.activeMode.getLocation();
					double accuracy = this.activeMode.getAccuracy();
					this.activeMode.stop();
					this.activeMode.clearListener();
					this.activeMode = new PositionTracker(this.routeInfo, lastLocation, accuracy);
					this.activeMode.setListener(this);
					if (wasRunning) {
						this.activeMode.start();
					}
				}
				else
				{
					// With no previous tracker, dead reckoning starts at the network's
					// geo-reference location on the first entry of its floor numbers, with
					// accuracy 0.
					SLCoordinate3D startLocation = new SLCoordinate3D(this.routeInfo.getGeoRef().networkLocation, this.routeInfo.getFloorNumbers().get(0));
					this.activeMode = new PositionTracker(this.routeInfo, startLocation, 0.0D);
					this.activeMode.setListener(this);
				}
			}
			this.settings.useStepDetect = this.savedStepDetect;
			return;
		case WIFI_ONLY: 
			recreateMode();
			// Store the current flag before switching step detection off, unless WIFI_ONLY already
			// did; the other modes write it back.
			if (previousMode != LocalizationMode.WIFI_ONLY) {
				this.savedStepDetect = this.settings.useStepDetect;
			}
			this.settings.useStepDetect = false;
			return;
		case DR_WIFI: 
			recreateMode();
			this.settings.useStepDetect = this.savedStepDetect;
			return;
		case SUBPATH: 
			recreateMode();
			this.settings.useStepDetect = this.savedStepDetect;
			return;
		}
	}

	public final boolean isActive()
	{
		return this.activeMode.isReady();
	}

	public String getMapVersionId()
	{
		return this.routeInfo.getMapInfo().mapVersionId;
	}

	public final String getMapId()
	{
		return this.routeInfo.getMapInfo().mapId;
	}

	public static String getSdkVersion()
	{
		return PositionConfig.getInstance().sdkVersion.toString();
	}

	public SLPath getShortestPath(SLCoordinate3D startPoint, SLCoordinate3D endPoint)
			throws LocationException
	{
		// Routing also reads routeInfo, so a floor must have been selected as well.
		if (this.mapData == null) {
			throw new LocationException("Map is not available!");
		}
		if (this.pathFinder == null) {
			this.pathFinder = new Graph(this.routeInfo);
		}
		Graph graph = this.pathFinder;
		// Work on copies so the temporary start and end nodes do not stay in the graph
		GraphInput shortestPath = new GraphInput(new HashMap<>(graph.nodesById), new ArrayList<>(graph.edges));
		NetworkMap network = graph.source;
		List<Edge> edgeList = shortestPath.edges;
		Map<Integer, Node> nodeMap = shortestPath.nodesById;

		// Join the start point to its projection on the nearest segment,
		// and the projection to both ends of that segment
		FloorPoint start = network.getGeoRef().toLocalPoint(startPoint);
		NetPos startProjection = network.projectPoint(start);
		LinkSegment startSegment = network.getLink(startProjection.linkId);
		FloorPoint startOnPath = network.toPoint(startProjection);
		// New ids follow the largest id so far: with a maximum of 40 the start pair gets 41 and
		// 42, and since those are added first the end pair gets 43 and 44.
		int startId = Graph.maxNodeId(nodeMap).intValue() + 1;
		Node startNode = new Node(startId, "Node_" + startId, start);
		nodeMap.put(startId, startNode);
		int startOnPathId = startId + 1;
		Node startOnPathNode = new Node(startOnPathId, "Node_" + startOnPathId, startOnPath);
		nodeMap.put(startOnPathId, startOnPathNode);
		double dx = start.getX() - startOnPath.getX();
		double dy = start.getY() - startOnPath.getY();
		double gap = Math.sqrt(dx * dx + dy * dy);
		int edgeCount = edgeList.size();
		// Weights are distances squashed by the segment width as d / (d + width): a gap of 3 on a
		// segment of width 1 gives 0.75, below 1 for any positive width.
		edgeList.add(new Edge("Edge_" + edgeCount, startNode, startOnPathNode, gap / (gap + startSegment.width.doubleValue())));
		Node segmentStart = nodeMap.get(startSegment.getStartNodeId().value);
		// The projection distance is measured from the segment's start node, so the rest of the
		// segment length leads to its end node.
		double toSegmentStart = startProjection.distance;
		Node segmentEnd = nodeMap.get(startSegment.getEndNodeId().value);
		double toSegmentEnd = startSegment.getLength() - startProjection.distance;
		edgeList.add(new Edge("Edge_" + (edgeCount + 1), startOnPathNode, segmentStart, toSegmentStart / (toSegmentStart + startSegment.width)));
		edgeList.add(new Edge("Edge_" + (edgeCount + 2), startOnPathNode, segmentEnd, toSegmentEnd / (toSegmentEnd + startSegment.width)));
		shortestPath.startNode = startNode;
		shortestPath.startOnPathNode = startOnPathNode;
		shortestPath.startProjection = startProjection;

		// Same for the end point, with the edges pointing towards it
		FloorPoint end = network.getGeoRef().toLocalPoint(endPoint);
		NetPos endProjection = network.projectPoint(end);
		LinkSegment endSegment = network.getLink(endProjection.linkId);
		FloorPoint endOnPath = network.toPoint(endProjection);
		int endId = Graph.maxNodeId(nodeMap).intValue() + 1;
		Node endNode = new Node(endId, "Node_" + endId, end);
		nodeMap.put(endId, endNode);
		int endOnPathId = endId + 1;
		Node endOnPathNode = new Node(endOnPathId, "Node_" + endOnPathId, endOnPath);
		nodeMap.put(endOnPathId, endOnPathNode);
		dx = end.getX() - endOnPath.getX();
		dy = end.getY() - endOnPath.getY();
		gap = Math.sqrt(dx * dx + dy * dy);
		edgeCount = edgeList.size();
		edgeList.add(new Edge("Edge_" + edgeCount, endOnPathNode, endNode, gap / (gap + endSegment.width.doubleValue())));
		segmentStart = nodeMap.get(endSegment.getStartNodeId().value);
		toSegmentStart = endProjection.distance;
		segmentEnd = nodeMap.get(endSegment.getEndNodeId().value);
		toSegmentEnd = endSegment.getLength() - endProjection.distance;
		edgeList.add(new Edge("Edge_" + (edgeCount + 1), segmentStart, endOnPathNode, toSegmentStart / (toSegmentStart + endSegment.width)));
		edgeList.add(new Edge("Edge_" + (edgeCount + 2), segmentEnd, endOnPathNode, toSegmentEnd / (toSegmentEnd + endSegment.width)));
		shortestPath.endNode = endNode;
		shortestPath.endOnPathNode = endOnPathNode;
		shortestPath.endProjection = endProjection;

		// Both points lie on the same segment: connect them along it directly
		if (shortestPath.startProjection.linkId.equals(shortestPath.endProjection.linkId))
		{
			// Without this edge, a route between two points on one segment would have to pass
			// through one of its end nodes.
			int directIndex = shortestPath.edges.size();
			double along = Math.abs(shortestPath.startProjection.distance - shortestPath.endProjection.distance);
			// Projections at 2 and 5 on a segment of width 1 give along 3 and weight 0.75.
			double weight = along / (along + network.getLink(shortestPath.startProjection.linkId).width);
			shortestPath.edges.add(new Edge("Edge_" + directIndex, shortestPath.startOnPathNode, shortestPath.endOnPathNode, weight));
		}

		ShortestPathFinder finder = new ShortestPathFinder(shortestPath.edges);
		// The search runs from startNode over the copied edges; pathTo returns null when endNode
		// cannot be reached.
		finder.computeShortestPaths(shortestPath.startNode);
		LinkedList<Node> nodes = finder.pathTo(shortestPath.endNode);
		if (nodes == null) {
			throw new LocationException("Shortest path failed.");
		}
		double total = 0.0D;
		// segmentLengths holds each leg's distance, one entry fewer than nodes; total is their sum.
		// pathNodes holds every node as lat/lng.
		List<Double> segmentLengths = new LinkedList();
		List<SLCoordinate3D> pathNodes = new LinkedList();
		FloorPoint previous = null;
		for (Node node : nodes)
		{
			FloorPoint position = node.position;
			if (previous != null)
			{
				// Leg lengths are straight-line local distances between nodes, not the squashed
				// edge weights used for the search.
				double step = position.distanceTo(previous);
				segmentLengths.add(Double.valueOf(step));
				total += step;
			}
			// pathFinder.source is the same network used above; every node, including the
			// off-network start and end points, is converted to lat/lng.
			SLCoordinate3D coordinate = this.pathFinder.source.getGeoRef().toLatLng(position);
			pathNodes.add(coordinate);

			previous = position;
		}
		// Legs 4 and 3 apart give segmentLengths [4, 3], total 7 and three path coordinates.
		return new SLPath(pathNodes, total, segmentLengths);
	}
}
