package unnamed;

import com.dorvofen.location.LocationException;

/**
 * Represents a NetworkMap of type SUB PATH NETWORK.
 * 
 *
 */
public final class SubPathMap extends NetworkMap
{
  /**
   * The same NetworkPath instance as the SubMap's path, not a copy. It is null when the sub map
   * carried no path.
   */
  private NetworkPath subpath;

  /**
   * Constructs a SubPathMap from a SubMap, a MapInfo, 
   * a GeoReference data and a Graph.
   * 
   * @param subMap SubMap data for this NetworkMap
   * @param mapInfo general information about this map
   * @param georef GEO referencing information
   * @param graph containing points and segments
   * @throws LocationException if anything goes wrong with the underlying data.
   */
  public SubPathMap(final SubMap subMap, final MapInfo mapInfo, final GeoReference georef,
      final GraphCore graph) throws LocationException {
    // The superclass is initialised first, so subpath is still null while the NetworkMap
    // constructor runs.
    super(subMap, mapInfo, georef, graph);
    this.subpath = subMap.path;
  }
  
  @Override
  public final String toString() {
    return "SubPathMap [subMapInfo=" + this.route + ", floorNumbers=" + this.floorNumbers + ", geoRef=" + this.geoRef +
        ", mapInfo=" + this.mapInfo + ", nodes=" + this.nodes + ", links=" + this.links +
        ", subpath=" + this.subpath + "]";
    }
    
}
